import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//## Classe qui s'occupe d'afficher l'écran "À propos"
public final class AboutScreen
	extends BaseScreen
	implements Screen {

	/**
	 * The canvas is handed to the base class, which keeps it.
	 */
	public AboutScreen(RaceCanvas canvas) {
		super(canvas);
	}
	
	//## Fonction qui ne fait rien
	public final void reset() {
		
	}
	
	//## Fonction qui ne fait rien
	public final void onHide() {
		
	}

	//## Fonction qui s'occupe de changer l'écran (événement) de l'écran sélectionné
	//## Fait juste vérifier si la touche SOFT_RIGHT a été préssé pour passer a l'écran précédent
	public final void handleInput() {
		// Only the right soft key, labelled Back in the footer, leaves this screen. Every other
		// key is ignored.
		if (canvas.keys.isPressed(KeyState.KEY_SOFT_RIGHT))
			canvas.pending = RaceCanvas.screenZero;
	}

	//## Fonction qui s'occupe d'afficher les graphics de l'écran
	//## En plus d'afficher les logos l'écran contient la version du app et le copyright
	public final void paint(Graphics g) {
		fillBackground(g);

		int top = drawHeader(g, "About");
		drawFooter(g, "", "", "Back");

		g.setColor(0, 0, 0);
		// The text column starts one bar height below the header, beside the logo. Each following
		// line steps down by the small bold font height plus a quarter bar.
		int y = top + barHeight;
		Image logo = ImageCache.getInstance().getImage(ImageCache.LOGO);
		int logoWidth = logo.getWidth(), logoHeight = logo.getHeight();
		g.drawImage(logo, 10, y, Graphics.LEFT | Graphics.TOP);
		applyFont(g, ScreenPainter.FONT_BOLD_SMALL);
		g.drawString("GPS Lap Timing", 10+logoWidth+10, y, Graphics.LEFT | Graphics.TOP);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL)+barHeight/4;
		g.drawString("Version: "+RaceCanvas.versionMajor+"."+RaceCanvas.versionMinor, 10+logoWidth+10, y, Graphics.LEFT | Graphics.TOP);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL)+barHeight/4;
		g.drawString("Build id: "+RaceCanvas.serialTag, 10+logoWidth+10, y, Graphics.LEFT | Graphics.TOP);
		y = top + barHeight + logoHeight + barHeight;
		g.drawString("© Jane Sample, 2007", 10, y, Graphics.LEFT | Graphics.TOP);
		y += getFontHeight(ScreenPainter.FONT_BOLD_SMALL)+barHeight/4;
		g.drawString("All rights reserved", 10, y, Graphics.LEFT | Graphics.TOP);
	}

}
