import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//## La classe ScreenPainter s'occupe d'afficher les graphics de l'application
public class ScreenPainter {

	public RaceCanvas canvas;
	//## Le grand taille de la font
	public static int FONT_LARGE = 0;

	//## La moyenne taille de la font
	public static int FONT_MEDIUM = 1;

	//## Le petit taille de la font
	public static int FONT_SMALL = 2;

	//## Le petit taille de la font en gras
	public static int FONT_BOLD_SMALL = 3;

	public ScreenPainter(RaceCanvas canvas) {
		this.canvas = canvas;
	}
	
	//## Fonction qui nous donne la font adapté selon d'un "typesFont"
	public static Font getFont(int typesFont) {
		// The comparisons read public static fields that are not final, so the four codes must
		// stay distinct. Any other value gets the plain medium font, the same as FONT_MEDIUM.
		if (typesFont == FONT_LARGE) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		} else if (typesFont == FONT_MEDIUM) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		} else if (typesFont == FONT_SMALL) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		} else if (typesFont == FONT_BOLD_SMALL) {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		} else {
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
	}
	
	//## Fonction qui applique une font donnée
	public final void applyFont(Graphics g, int typesFont) {
		g.setFont(getFont(typesFont));
	}
	
	//## Fonction qui donne la hauteur de voulu font
	//## Utile pour savoir le "layout" du texte
	public final int getFontHeight(int typesFont) {
		Font font = getFont(typesFont);
		return font.getHeight();
	}
	
	//## Fonction qui nous donne la largeur d'un text
	public final int getStringWidth(String texte, int typesFont) {
		Font font = getFont(typesFont);
		return font.stringWidth(texte);
	}
	
	//## Fonction qui applique une couleur au contexte graphique
	public static void setColor(Graphics g, Vector3i color) {
		g.setColor(color.x, color.y, color.z);
	}
	
	//## Fonction qui s'occupe d'afficher un texte sur l'écran avec effect shadow
	public final void drawShadowedText(Graphics g, String texte, int x, int y, int rootSide, int typesFont, Vector3i textColor, Vector3i shadowColor) {
		// The shadow is drawn first, one pixel right and down, so the text drawn after it covers
		// it. Swapping the two draws would hide the text. The context is left with the text colour
		// and this font.
		g.setFont(getFont(typesFont));
		
		g.setColor(shadowColor.x, shadowColor.y, shadowColor.z);
		g.drawString(texte, x + 1, y + 1, rootSide);
		
		g.setColor(textColor.x, textColor.y, textColor.z);
		g.drawString(texte, x, y, rootSide);
	}
	
	//## Fonction qui applique une couleur for le fond de l'écran
	public final void fillBackground(Graphics g) {
		// This covers the whole canvas, so it must be the first draw in paint. Anything drawn
		// before it is erased.
		g.setColor(240, 235, 220);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
	}
	
	//## Fonction qui applique une "gradient" couleur a l'écran
	public final void drawBandedGradient(Graphics g, int y, int height, Vector3i topColor, Vector3i middleColor, Vector3i bottomColor) {
		// Rows 0 to top-1 blend topColor into middleColor. The next `bottom` rows are flat
		// middleColor, and the last `middle` rows blend into bottomColor. For height 12 that gives
		// top 2, middle 7 and bottom 3, so the rounding remainder lands in the flat band.
		int top = height / 5, middle = 3 * height / 5, bottom = height - top - middle;
		
		for (int i = 0; i < top; ++i) {
			Vector3i color = topColor.interpolate(middleColor, i, top);
			g.setColor(color.x, color.y, color.z);
			g.fillRect(0, y + i, canvas.getWidth(), 1);
		}
		
		g.setColor(middleColor.x, middleColor.y, middleColor.z);
		g.fillRect(0, y + top, canvas.getWidth(), bottom);
		
		for (int i = 0; i < middle; ++i) {
			Vector3i color = middleColor.interpolate(bottomColor, i, middle);
			g.setColor(color.x, color.y, color.z);
			g.fillRect(0, y + top + bottom + i, canvas.getWidth(), 1);
		}
	}
	
	//## Fonction qui applique une "gradient" couleur vertical
	public static void fillVerticalGradient(Graphics g, int x, int y, int width, int height, Vector3i col1, Vector3i col2) {
		// Row i uses step i of height, for i from 0 to height-1. A height of zero or less draws
		// nothing.
		for (int i = 0; i < height; ++i) {
			Vector3i color = col1.interpolate(col2, i, height);
			g.setColor(color.x, color.y, color.z);
			g.fillRect(x, y + i, width, 1);
		}
	}
	
	//## Fonction qui applique une "gradient" couleur horizontal
	public static void fillHorizontalGradient(Graphics g, int x, int y, int width, int height, Vector3i col1, Vector3i col2) {
		// This is the same as the vertical gradient but with one-pixel columns. A width of zero or
		// less draws nothing.
		for (int i = 0; i < width; ++i) {
			Vector3i color = col1.interpolate(col2, i, width);
			g.setColor(color.x, color.y, color.z);
			g.fillRect(x + i, y, 1, height);
		}
	}

}
