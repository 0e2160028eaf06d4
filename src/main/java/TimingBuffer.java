//## Programe qui s'occupe d'enregistrer les crono de les tours 
//## Nous enregistre les conos de le'entrain' actuel aussi comme le precedent
public final class TimingBuffer {
	
	//## Le crono "par defaut" sera Vide
	public SplitTimes emptyTime;
	//## "liste" d'elements de les crono actuels de le'camarade 
	private SplitTimes[] primary;
	//## "liste" d'elements de les crono precedents de le'camarade 
	private SplitTimes[] secondary;

	/**
	 * Both arrays hold elements+1 slots, so with 3 elements the slots run 0 to 3. The current
	 * getters read slot emptyTime.size(), which must lie in that range.
	 */
	public TimingBuffer(int elements) {
		emptyTime = SplitTimes.create(elements);

		primary = new SplitTimes[elements + 1];
		secondary = new SplitTimes[elements + 1];
		for (int i = 0; i < elements + 1; ++i) {
			// Every slot starts as the shared empty value rather than null, so a getter returns
			// null only after a setter stored one.
			primary[i] = SplitTimes.getEmpty();
			secondary[i] = SplitTimes.getEmpty(); 
		}
	}

	//## Fonction qui nous donne la "list" de crono
	public final SplitTimes getPrimary(int index) {
		return primary[index];
	}
	
	//## Fonction qui nous donne la "list" de crono
	public final SplitTimes getSecondary(int index) {
		return secondary[index];
	}
	
	//## Fonction qui applique un crono dans la liste
	public final void setPrimary(int index, SplitTimes value) {
		primary[index] = value;
	}
	
	//## Fonction qui applique un crono dans la liste
	public final void setSecondary(int index, SplitTimes value) {
		secondary[index] = value;
	}
	
	//## Fonction qui nous donne le crono "derniere"
	public final SplitTimes currentPrimary() {
		return primary[emptyTime.size()];
	}

	//## Fonction qui nous donne le crono "derniere"
	public final SplitTimes currentSecondary() {
		return secondary[emptyTime.size()];
	}
	
}
