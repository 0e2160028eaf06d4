import javax.microedition.lcdui.Image;

//## La classe ImageCache nous permet d'utiliser les images
public final class ImageCache {
	
	//# Instance unique a cette classe
	public static ImageCache instance = null;

	//# Le nombre total d'images a utiliser
	public static int IMAGE_COUNT = 19;
	
	//# index de l'image FOLDER_ICON
	public static int FOLDER_ICON = 0;
	//# index de l'image RESULT_ICON
	public static int RESULT_ICON = 1;
	//# index de l'image TRACK_ICON
	public static int TRACK_ICON = 2;
	//# index de l'image CATEGORY_ICON
	public static int CATEGORY_ICON = 3;
	//# index de l'image DATA_ICON
	public static int DATA_ICON = 4;
	//# index de l'image SCROLL_LEFT
	public static int SCROLL_LEFT = 5;
	//# index de l'image SCROLL_RIGHT
	public static int SCROLL_RIGHT = 6;
	//# index de l'image SCROLL_UP
	public static int SCROLL_UP = 7;
	//# index de l'image SCROLL_DOWN
	public static int SCROLL_DOWN = 8;
	//# index de l'image HELMET_BLUE
	public static int HELMET_BLUE = 9;
	//# index de l'image HELMET_RED
	public static int HELMET_RED = 10;
	//# index de l'image HELMET_GREY
	public static int HELMET_GREY = 11;
	//# index de l'image STOPWATCH
	public static int STOPWATCH = 12;
	//# index de l'image COMPETITOR
	public static int COMPETITOR = 13;
	//# index de l'image SESSION
	public static int SESSION = 14;
	//# index de l'image TRACK
	public static int TRACK = 15;
	//# index de l'image TRACK_EDITOR_CONTROLS
	public static int TRACK_EDITOR_CONTROLS = 16;
	//# index de l'image TRACK_EDITOR_CONTROLS_GRAYED
	public static int TRACK_EDITOR_CONTROLS_GRAYED = 17;
	//# index de l'image LOGO
	public static int LOGO = 18;

	//#Une liste d'images ou on a chargé chaque de ces.
	public Image [] images;

	
	//# le Constructeur
	public ImageCache() {
		// The array length comes from IMAGE_COUNT, which must stay one more than the highest index
		// constant (LOGO is 18). A new image needs a new index and a larger count.
		images = new Image[IMAGE_COUNT];
		// Icons up to SCROLL_DOWN load from the resource root. The images from HELMET_BLUE onward
		// load from this subfolder.
		final String SUBIMAGES_PATH = "/240";
		// One try covers every load. The first failing createImage skips all later ones, and the
		// exception is swallowed, so those slots stay null and getImage can return null.
		try {
			images[FOLDER_ICON] = Image.createImage("/FolderIcon.png");
			images[RESULT_ICON] = Image.createImage("/ResultIcon.png");
			images[TRACK_ICON] = Image.createImage("/TrackIcon.png");
			images[CATEGORY_ICON] = Image.createImage("/CategoryIcon.png");
			images[DATA_ICON] = Image.createImage("/DataIcon.png");
			images[SCROLL_LEFT] = Image.createImage("/ScrollBarLeft.png");
			images[SCROLL_RIGHT] = Image.createImage("/ScrollBarRight.png");
			images[SCROLL_UP] = Image.createImage("/ScrollBarUp.png");
			images[SCROLL_DOWN] = Image.createImage("/ScrollBarDown.png");
			images[HELMET_BLUE] = Image.createImage(SUBIMAGES_PATH+"/HelmetBlue.png");
			images[HELMET_RED] = Image.createImage(SUBIMAGES_PATH+"/HelmetRed.png");
			images[HELMET_GREY] = Image.createImage(SUBIMAGES_PATH+"/HelmetGrey.png");
			images[STOPWATCH] = Image.createImage(SUBIMAGES_PATH+"/Stopwatch.png");
			images[COMPETITOR] = Image.createImage(SUBIMAGES_PATH+"/Competitor.png");
			images[SESSION] = Image.createImage(SUBIMAGES_PATH+"/Session.png");
			images[TRACK] = Image.createImage(SUBIMAGES_PATH+"/Track.png");
			images[TRACK_EDITOR_CONTROLS] = Image.createImage(SUBIMAGES_PATH+"/TrackEditorControls.png");
			images[TRACK_EDITOR_CONTROLS_GRAYED] = Image.createImage(SUBIMAGES_PATH+"/TrackEditorControlsGrayed.png");
			images[LOGO] = Image.createImage(SUBIMAGES_PATH+"/Logo.png");
		} catch (Exception e) {
			// Not much to do here...
		}
	}

	//## Fonction qui nous donne l'accès a une image
	public final Image getImage(int index) {
		// There is no range check. An index outside 0 to IMAGE_COUNT-1 throws
		// ArrayIndexOutOfBoundsException.
		return images[index];
	}
	
	//## Fonction qui s'occupe d'instancier une instance
	public static ImageCache getInstance() {
		// The first call builds the cache and loads every image. Later calls return that same
		// object.
		if (instance==null)
			instance = new ImageCache();
		return instance;
	}
	
}
