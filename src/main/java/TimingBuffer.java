//## Programe qui s'occupe d'enregistrer les crono de les tours 
//## Nous enregistre les conos de le'entrain' actuel aussi comme le precedent
public final class TimingBuffer {
	
	public SplitTimes lap;
	//## "liste" d'elements de les crono actuels de le'camarade 
	private SplitTimes[] records;
	//## "liste" d'elements de les crono precedents de le'camarade 
	private SplitTimes[] bests;

	/**
	 * Both arrays hold elements+1 slots, so with 3 elements the slots run 0 to 3. The current
	 * getters read slot lap.size(), which must lie in that range.
	 */
	public TimingBuffer(int elements) {
		lap = SplitTimes.create(elements);

		records = new SplitTimes[elements + 1];
		bests = new SplitTimes[elements + 1];
		for (int i = 0; i < elements + 1; ++i) {
			// Every slot starts as the shared empty value rather than null, so a getter returns
			// null only after a setter stored one.
			records[i] = SplitTimes.getEmpty();
			bests[i] = SplitTimes.getEmpty(); 
		}
	}

	//## Fonction qui nous donne la "list" de crono
	public final SplitTimes getRecord(int index) {
		return records[index];
	}
	
	//## Fonction qui nous donne la "list" de crono
	public final SplitTimes getBest(int index) {
		return bests[index];
	}
	
	//## Fonction qui applique un crono dans la liste
	public final void setRecord(int index, SplitTimes value) {
		records[index] = value;
	}
	
	//## Fonction qui applique un crono dans la liste
	public final void setBest(int index, SplitTimes value) {
		bests[index] = value;
	}
	
	//## Fonction qui nous donne le crono "derniere"
	public final SplitTimes currentRecord() {
		return records[lap.size()];
	}

	//## Fonction qui nous donne le crono "derniere"
	public final SplitTimes currentBest() {
		return bests[lap.size()];
	}
	
}
