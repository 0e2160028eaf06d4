/*
 * Builds a two-level menu: a Menu with no parent draws as a horizontal toolbar, and each toolbar
 * item opens a child Menu drawn as a drop-down under its label. addSubmenu links a child to its
 * parent, and that link switches paint, handleKey and offsetOf between toolbar and drop-down
 * behaviour. Keys reach the children through the root's handleKey, which forwards them to every
 * submenu before acting on its own arrows. getSelectedValue descends through the selected item and
 * returns the chosen leaf value, or -1. Toolbar code dereferences each item's submenu without a
 * null check, so toolbar items are expected to come from addSubmenu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Menu extends ScreenPainter
{
	private Menu parent = null;

	private Vector items;
	public boolean visible;
	public boolean focused;
	
	private int selectedIndex = 0;
	private int font = FONT_MEDIUM;
	private int padding = 8;

	public Menu(RaceCanvas canvas)
	{
    	super(canvas);
    	items = new Vector();
    	visible = false;
    	focused = false;
	}
	
	public final void addItem(String label, int value)
	{
		MenuItem item;
		
		item = new MenuItem(label, value);
		items.addElement(item);
	}
	
	public final void addSubmenu(String label, Menu menu)
	{
		MenuItem item;
		
		item = new MenuItem(label, menu);
		
		items.addElement(item);
		
		// A non-null parent is what makes the child paint and handle keys as a drop-down.
		item.submenu.parent = this;
	}
	
	public final int getSelectedValue()
	{
		// A drop-down that has not been entered with KEY_DOWN is unfocused, so it returns -1 and
		// the toolbar passes that -1 on.
		if(!visible || !focused)
			return -1;
		
		MenuItem item;
		int value;
		
		item = (MenuItem) items.elementAt(selectedIndex);
		
		value = item.value;
		// For a submenu item the child's answer replaces SUBMENU_VALUE; with toolbar item 1
		// selected and its focused drop-down on an item of value 7, the result is 7.
		if(item.submenu != null)
		{
			value = item.submenu.getSelectedValue();
		}
		
		return value;
	}

	public final void setFocused(boolean value)
	{
		focused = value;
		
		// Only the toolbar shows or hides the drop-down of its selected item; unfocusing also
		// unfocuses that drop-down recursively.
		if(parent == null)
		{
			((MenuItem) items.elementAt(selectedIndex)).submenu.visible = value;
			if(!value)
				((MenuItem) items.elementAt(selectedIndex)).submenu.setFocused(value);
		}
		
		// Each focus change moves the selection back to the first item.
		selectedIndex = 0;
	}
	
	public final int getBarHeight()
	{
		return getFontHeight(font) + 6;
	}

	/**
	 * Returns the x position of the given child's label: the sum of the widths of the labels
	 * before it, each 2 * padding plus its text width. With padding 8 and labels 30 and 40 px
	 * wide, the third drop-down starts at 46 + 56 = 102. Returns 0 when the menu is not found or
	 * when called on a drop-down.
	 */
	private int offsetOf(Menu menu)
	{
		if(parent == null)
		{
			int offset = 0;
			
			for(int i = 0; i < items.size(); i++)
			{
				MenuItem item;
				item = (MenuItem) items.elementAt(i);
				if(item.submenu == menu)
					return offset;
					
				offset += 2 * padding + getStringWidth(item.label, font);
			}
			return 0;
		}
		else
			return 0;
	}

	public final void paint(Graphics graphics, int y)
	{
		if(!visible)
			return;

		int xx, yy;
		xx = 0;
		yy = y;
		
		if(parent == null)
		{
			// Toolbar menu
			int itemHeight;
			int width = canvas.getWidth();
			
			itemHeight = getFontHeight(font) + 6;
			
			graphics.setColor(240, 235, 220);
			graphics.fillRect(0, yy, width, itemHeight);
			graphics.setColor(191, 189, 176);
			graphics.fillRect(0, yy + itemHeight, width, 1);
	
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, yy + itemHeight + 1, width, 1);

			applyFont(graphics, font);
			
			for(int i = 0; i < items.size(); i++)
			{
				MenuItem item;
				item = (MenuItem) items.elementAt(i);
				// Uses the same width formula as offsetOf, so each drop-down lines up with its
				// label.
				int ww = 2 * padding + getStringWidth(item.label, font);

				if(focused && selectedIndex == i)
				{
					graphics.setColor(49, 106, 197);
					graphics.fillRect(xx, yy, ww, itemHeight);
					graphics.setColor(255, 255, 255);
				}
				else
				{
					graphics.setColor(0, 0, 0);
				}
		    	graphics.drawString(item.label,
		    	                    xx + padding,
		    	                    yy + 3,
		    	                    Graphics.LEFT | Graphics.TOP);

				xx += ww;
			}
			
			// Drop-downs are painted after the toolbar so they lie on top of it; each one returns
			// at once unless visible.
			for(int i = 0; i < items.size(); i++)
			{
				((MenuItem) items.elementAt(i)).submenu.paint(graphics, yy + itemHeight);
			}
		}
		else
		{
			int labelWidth = 0;
			int labelWidth2;
			
			for(int i = 0; i < items.size(); i++)
			{
				MenuItem item;
				item = (MenuItem) items.elementAt(i);
				labelWidth2 = getStringWidth(item.label, font);
				if(labelWidth2 > labelWidth)
					labelWidth = labelWidth2;
			}
			
			// 3 px margin, 6 px text inset (labels are drawn at txX + 6), the widest label and 3
			// px on the right; a widest label of 50 px gives 62.
			int itemWidth = 3 + 2 * 3 + labelWidth + 3;
			int itemHeight = 3 + getFontHeight(font) + 3;
			int shadowSize = 3;
			int borderSize = 1;
			int txX, txY;
			
			// Adds border and shadow on both sides: 62 + 2 * (3 + 1) = 70.
			int wholeWidth = 2 * (shadowSize + borderSize) + itemWidth;
			int wholeHeight = 2 * (shadowSize + borderSize) + itemHeight * items.size();

			// Shifts the drop-down left when its label sits so far right that the box would pass
			// the canvas edge.
			xx = Math.min(parent.offsetOf(this),
		              canvas.getWidth() - wholeWidth);

			graphics.setColor(172, 168, 153);
			graphics.drawRect(xx, yy, wholeWidth - 1, wholeHeight - 1);
	
			graphics.setColor(255, 255, 255);
			graphics.fillRect(xx + 1, yy + 1, wholeWidth - 2, wholeHeight - 2);

			applyFont(graphics, font);
			
			txX = xx + borderSize + shadowSize;
			txY = yy + borderSize + shadowSize;
			
			for(int i = 0; i < items.size(); i++)
			{
				MenuItem item;
				item = (MenuItem) items.elementAt(i);

				if(focused && selectedIndex == i)
				{
					graphics.setColor(49, 106, 197);
					graphics.fillRect(txX, txY, itemWidth, itemHeight);
					graphics.setColor(255, 255, 255);
				}
				else
				{
					graphics.setColor(0, 0, 0);
				}
		    	graphics.drawString(item.label,
		    	                    txX + 6,
		    	                    txY + 3,
		    	                    Graphics.LEFT | Graphics.TOP);

				txY += itemHeight;
			}

			// Paint shadow
			
			graphics.setColor(126, 124, 114);
			// The shadow is three 1 px bands, darkest first, each one pixel further right and
			// down.
			graphics.fillRect(xx + 1, yy + wholeHeight, wholeWidth, 1);
			graphics.fillRect(xx + wholeWidth, yy + 1, 1, wholeHeight);
			
			graphics.setColor(169, 165, 153);
			graphics.fillRect(xx + 2, yy + wholeHeight + 1, wholeWidth, 1);
			graphics.fillRect(xx + wholeWidth + 1, yy + 2, 1, wholeHeight);

			graphics.setColor(195, 190, 182);
			graphics.fillRect(xx + 3, yy + wholeHeight + 2, wholeWidth, 1);
			graphics.fillRect(xx + wholeWidth + 2, yy + 3, 1, wholeHeight);
		}
	}	

	public final int handleKey(KeyState keys)
	{
		if(!visible)
			return -1;
			
		if(!focused)
			return -1;
		
		// Forwarding happens before this menu acts, so the first KEY_DOWN on the toolbar only
		// focuses the drop-down; the child saw that key while still unfocused and ignored it.
		for(int i = 0; i < items.size(); i++)
		{
			MenuItem item;
			item = (MenuItem) items.elementAt(i);
			if(item.submenu != null)
				item.submenu.handleKey(keys);
		}

		if(parent == null)
		{
			// Left and right wrap around the toolbar: the current drop-down is hidden and
			// unfocused, and the new one is shown but not focused. From item 0, left moves to the
			// last item.
			if(keys.isPressed(KeyState.KEY_LEFT))
			{
				((MenuItem) items.elementAt(selectedIndex)).submenu.visible = false;
				((MenuItem) items.elementAt(selectedIndex)).submenu.setFocused(false);
	        	selectedIndex -= 1;
	        	if(selectedIndex < 0)
	        		selectedIndex = items.size() - 1;
				((MenuItem) items.elementAt(selectedIndex)).submenu.visible = true;
	        }

			if(keys.isPressed(KeyState.KEY_RIGHT))
			{
				((MenuItem) items.elementAt(selectedIndex)).submenu.visible = false;
				((MenuItem) items.elementAt(selectedIndex)).submenu.setFocused(false);
	        	selectedIndex += 1;
	        	if(selectedIndex > items.size() - 1)
	        		selectedIndex = 0;
				((MenuItem) items.elementAt(selectedIndex)).submenu.visible = true;
	        }
			
			// Once the drop-down is focused, further down presses reach it only through the
			// forwarding above.
			if(keys.isPressed(KeyState.KEY_DOWN) &&
			   !((MenuItem) items.elementAt(selectedIndex)).submenu.focused)
				((MenuItem) items.elementAt(selectedIndex)).submenu.setFocused(true);
        }
		else
		{
	        // Up and down wrap within the drop-down list.
	        if(keys.isPressed(KeyState.KEY_UP))
	        {
	        	selectedIndex -= 1;
	        	if(selectedIndex < 0)
	        		selectedIndex = items.size() - 1;
	        }
	        if(keys.isPressed(KeyState.KEY_DOWN))
	        {
	        	selectedIndex += 1;
	        	if(selectedIndex > items.size() - 1)
	        		selectedIndex = 0;
	        }
		}
		
		// Always -1; callers read the choice through getSelectedValue.
		return -1;
	}
}
