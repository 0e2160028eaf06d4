import javax.microedition.lcdui.Graphics;

//## Un class qui s'occupe d'afficher l'écran "Modifie tune"
//## Donnes la possibilité de appliquer valeurs comme Sampling et Closing pour les modifier
public final class TuningScreen
	extends BaseScreen
	implements ModalScreen {

	//## Distance minimale d'échantillonnage, en mètres
	public int samplingDistance;
	//## Distance minimale de fermeture, en mètres
	public int closingDistance;

	//## Ligne sélectionnée (0 = Sampling, 1 = Closing)
	private int selectedRow;

	public TuningScreen(RaceCanvas canvas) {
		super(canvas);
	}

	/**
	 * Only the row selection returns to Sampling. Both distances keep their last values.
	 */
	public final void reset() {
		selectedRow = 0;
	}
	
	//## Fonction qui s'occupe d'augmenter ou diminuer les valeurs si on veux appliquer les modification
	public final int handleInput() {
		// Left and right change only the selected row's value, within 5 to 50 metres. At a limit
		// the key does nothing.
		if (selectedRow == 0) {
			if (canvas.keys.isPressed(KeyState.KEY_LEFT)) {
				if (samplingDistance > 5) --samplingDistance;
			} else if (canvas.keys.isPressed(KeyState.KEY_RIGHT)) {
				if (samplingDistance < 50) ++samplingDistance;
			}
		} else if (selectedRow == 1) {
			if (canvas.keys.isPressed(KeyState.KEY_LEFT)) {
				if (closingDistance > 5) --closingDistance;
			} else if (canvas.keys.isPressed(KeyState.KEY_RIGHT)) {
				if (closingDistance < 50) ++closingDistance;
			}
		}
		
		// Up and down wrap between the two rows: up from 0 goes to 1, and down from 1 goes to 0.
		if (canvas.keys.isPressed(KeyState.KEY_UP)) {
			--selectedRow;
			if (selectedRow < 0)
				selectedRow = 1;	
		} else if (canvas.keys.isPressed(KeyState.KEY_DOWN)) {
			++selectedRow;
			if (selectedRow > 1)
				selectedRow = 0;	
		}
		
		// The codes are 1 for Fire (Ok), 2 for the right soft key (Cancel) and 0 otherwise. Value
		// changes made above are already stored when a code is returned.
		if (canvas.keys.isPressed(KeyState.KEY_FIRE))
			return 1;
		else if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
			return 2;
		
		return 0;
	}

	//## Fonction qui s'occupe d'afficher les graphics de l'écran
	public final void paint(Graphics g) {
		fillBackground(g);
		
		int top = drawHeader(g, "Recording tuning");
		drawFooter(g, "", "Ok", "Cancel");
		
		int y = top + barHeight;
		g.setColor(0,0,0);
		applyFont(g, ScreenPainter.FONT_MEDIUM);
		g.drawString("Minimum distances", canvas.getWidth()/2, y, Graphics.TOP | Graphics.HCENTER);
		// Each line steps down by the medium font height plus one bar height.
		y += getFontHeight (ScreenPainter.FONT_MEDIUM) + barHeight;
		
		drawRow(g, y, "Sampling", "" + samplingDistance + " m", (selectedRow == 0));
		y += getFontHeight (ScreenPainter.FONT_MEDIUM) + barHeight;
		drawRow(g, y, "Closing", "" + closingDistance + " m", (selectedRow == 1));
		y += getFontHeight (ScreenPainter.FONT_MEDIUM) + barHeight;
	}

}
