public final class MenuItem
{
	/**
	 * Submenu items have the value SUBMENU_VALUE and a submenu.
	 */
	public static int SUBMENU_VALUE = 0;

	public String label;
	public int value;
	public Menu submenu;
	
	public MenuItem(String label, int value)
	{
		this.label = label;
		this.value = value;
		this.submenu = null;
	}

	public MenuItem(String label, Menu submenu)
	{
		this.label = label;
		this.value = SUBMENU_VALUE;
		this.submenu = submenu;
	}
}
