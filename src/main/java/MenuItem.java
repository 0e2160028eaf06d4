public final class MenuItem
{
	/**
	 * Plain items keep their value in kind; submenu items have kind KIND_SUBMENU and a submenu.
	 */
	public static int KIND_SUBMENU = 0;

	public String label;
	public int kind;
	public Menu submenu;
	
	public MenuItem(String label, int value)
	{
		this.label = label;
		this.kind = value;
		this.submenu = null;
	}

	public MenuItem(String label, Menu submenu)
	{
		this.label = label;
		this.kind = KIND_SUBMENU;
		this.submenu = submenu;
	}
}
