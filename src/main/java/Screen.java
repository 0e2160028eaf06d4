import javax.microedition.lcdui.Graphics;

/**
 * 
 * Base screen interface.
 * 
 */
public interface Screen {
	/**
	 * The screens shown here leave by setting canvas.pending; handleInput returns no result.
	 */
	void reset();

	void onHide();

	void handleInput();

	void paint (final Graphics offGraphics);
}
