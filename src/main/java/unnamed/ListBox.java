package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of ListItems drawn inside the panel. scrollOffset is the first item laid out,
 * visibleEnd the last one that fitted at the last layout, and selected the highlighted index.
 */
public final class ListBox extends Panel
{

	/**
	 * Index of last visible item
	 */
	private int visibleEnd = 0;

	/**
	 * Index of currently selected element
	 */
	private int selected = 0;

	/**
	 * Color given to the selected item, negative for the default
	 */
	private int highlightColor = -1;

	private Vector listeners = new Vector( );
	private int     scrollOffset;
	private Vector items = new Vector( );

	public ListBox( )
	{
		setColors( 0xFFFFFF00, 0xFF00FFFF );
	}

	public final void addItem( ListItem item )
	{
		item.setSelectable( false );
		item.setMarked( false );

		int i = items.size( );
		items.addElement( item );

		if( selected >= i )
		{
			// When selected points at or past the new item's slot (for example selected 0 on a
			// list that was empty), it is applied again so the highlight and scrolling take
			// effect.
			selectIndex( selected );
		}
	}

	public final void addListener( ActionListener listener )
	{
		listeners.addElement( listener );
	}

	public final void handleAction( int action )
	{
		ListItem item;
		Enumeration itemEnum;
		int i;

		switch( action )
		{
		// FIRE passes the selected item's payload to every listener in the order they were added.
		// Nothing is sent when no item is selected.
		case Canvas.FIRE:
			// Notify listeners of the selected item
			item = getSelectedItem( );

			if( item != null )
			{
				itemEnum = listeners.elements( );

				while( itemEnum.hasMoreElements( ) )
				{
					ActionListener listener = (ActionListener)itemEnum.nextElement( );

					listener.perform( item.getPayload( ) );
				}
			}
			break;

		case Canvas.UP:
			// Up
			i = selected - 1;

			// At the first item, selected keeps its value, so the next move down starts from the
			// same item.
			if( i >= 0 )
			{
				selectIndex( i );
			}
			else
			{
				// Make certain first item is in view
				moveToTop( );

				// Repaint list to allow focus effect to update
				if( !isFocusLocked( ) )
				{
					// The highlight is removed but the index is kept, so focus can leave the list
					// with nothing shown as selected.
					deselect( selected );
					repaint( );
				}
			}
			break;

		case Canvas.DOWN:
			// Down
			i = selected + 1;

			if( i < items.size( ) )
			{
				selectIndex( i );
			}
			else
			{
				// Make certain last item is in view
				moveToBottom( );

				// Repaint list to allow focus effect to update
				if( !isFocusLocked( ) )
				{
					deselect( selected );
					repaint( );
				}
			}
			break;

		}
	}

	public final void layoutItems( )
	{
		int i;
		int maxHeight;

		i = items.size( );

		// An empty list or an offset outside 0..size leaves the previous placement and visibleEnd
		// unchanged.
		if( scrollOffset < 0 || i <= 0 || scrollOffset > i )
		{
			return;
		}

		ListItem     item;
		// Items sit inside a 3-pixel margin. For a 100x80 panel they are 91 wide and stop before y
		// + height reaches 74.
		int y = 3;
		int maxY = getHeight( ) - 6;
		int maxWidth = getWidth( ) - 6;
		int width    = maxWidth - 3;

		super.clear( );

		for( int index = scrollOffset; index < i; ++index )
		{
			item = (ListItem)items.elementAt( index );
			maxHeight = item.getHeight( );

			// An item that would touch maxY is not placed, so visibleEnd ends at the last item
			// that fully fits. If none fits, visibleEnd keeps its old value.
			if( y + maxHeight >= maxY )
			{
				break;
			}

			item.setSize( width, maxHeight );
			placeItem( item, 3, y);
			y += maxHeight;

			visibleEnd = index;
		}
	}


	public final ListItem getItem( int index )
	{
		if( index < 0 || index >= items.size( ) )
		{
			return null;
		}

		return (ListItem)items.elementAt( index );
	}

	public final ListItem getSelectedItem( )
	{
		// Returns null whenever selected is outside 0..size-1.
		if( selected < 0 )
		{
			return null;
		}

		if( selected > ( items.size( ) - 1 ) )
		{
			return null;
		}

		return (ListItem)items.elementAt( selected );
	}

	public final int getSelectedIndex( )
	{
		return selected;
	}

	public final void insertItem( ListItem item, int index )
	{
		item.setSelectable( false );
		item.setMarked( false );

		items.insertElementAt( item, index );

		// An item inserted at or before the selected one moves it down, and selected with it
		if( index <= selected && selected < items.size( ) - 1 )
		{
			++selected;
		}

		if( selected < 0 && item.isSelectable( ) )
		{
			selectIndex( items.size( ) - 1 );
		}
	}

	public final void paint( Graphics g )
	{
		// Painting is switched off only for the duration of super.paint and switched back on
		// afterwards.
		boolean backgroundEnabled = isBackgroundEnabled( );

		if( backgroundEnabled )
		{
			paintBackground( g );
			setPaintEnabled( false );
		}

		super.paint( g );

		if( backgroundEnabled )
		{
			setPaintEnabled( true );
		}

		int i = super.getScrollPosition( );
		int height;
		int maxY;
		int y;
		int maxWidth;
		int x;

		height = items.size( );
		// The thumb top is 3 + scrollOffset*maxY/size and its length is maxY*scrollPosition/size,
		// both in integer division. For height 80 (maxY 74), 20 items, offset 5 and position 10:
		// top 21, length 37. Multiplying before dividing avoids rounding to zero.
		if( i < height )
		{
			maxWidth = getWidth( ) - 6;
			maxY= getHeight( ) - 6;
			x = maxWidth - 4;
			x += 3;
			y = 3 + ( scrollOffset * maxY ) / height;

			ScrollBarPainter.paint( g, x, y, maxY * i / height, 3, maxY - 6 );
		}
	}

	public final void clear( )
	{
		// The list and indices are reset, but listeners stay registered.
		items = new Vector( 4 );
		selected = 0;
		scrollOffset = 0;
		visibleEnd = 0;

		super.clear( );
	}

	public final void removeListener( ActionListener listener )
	{
		listeners.removeElement( listener );
	}

	public final void setActive( boolean focus )
	{
		// On gaining focus while not locked, selected is raised to at least 0 and applied again so
		// the highlight shows.
		if( !isFocusLocked( ) && focus )
		{
			// Make sure something is selected
			if( selected < 0 )
			{
				selected = 0;
			}

			// Selected a specific element
			selectIndex( selected );
		}

		super.setActive( focus );
	}

	public final void setItem( ListItem item, int index )
	{
		// Index equal to size appends. Any other index outside the list is ignored. A replaced
		// item does not change selected.
		if( index == items.size( ) )
		{
			// Treat index after last element as a
			// request to append the item
			addItem( item );
		}
		else if( index < items.size( ) && index >= 0 )
		{
			item.setSelectable( false );
			item.setMarked( false );

			items.setElementAt( item, index );
		}
	}

	public final void removeItem( ListItem item )
	{
		int index;

		// See if we actually contain this item
		index = items.indexOf( item );

		if( index < 0 )
		{
			// Doesn't exist!
			return;
		}

		// Take the item out. The selection stays on its item, or passes to the item that takes the
		// removed one's place (the one before it at the end of the list).
		items.removeElementAt( index );

		if( selected > 0 && ( index < selected || selected == items.size( ) ) )
		{
			--selected;
		}

		// Lay the rest out again and perform selection on the selected index
		super.clear( );
		layoutItems( );
		selectIndex( selected );
		repaint( );
	}

	/**
	 * Requests outside 0..size-1 are ignored. Otherwise the search starts at the requested index
	 * and moves away from the current selection until it finds a selectable item.
	 */
	private void selectIndex( int selected )
	{
		int i, itemCount, index;
		ListItem item;

		itemCount = items.size( );
		if( selected < 0 || selected >= itemCount )
		{
			return;
		}

		// Direction of the move
		i = selected - this.selected;

		// Selection has gone down
		if ( i > 0 )
		{
			i = 1;
		}
		// Selection has gone up
		else if ( i < 0 )
		{
			i = -1;
		}
		// Selection has not changed
		else
		{
			i = 0;
		}

		// Look for the nearest selectable item in that direction
		index = selected;

		switch ( i )
		{
		case -1:
			// Cursor up
			while( index >= 0 && !getItem( index ).isSelectable( ) )
			{
				--index;
			}
			break;

		// Falls through on purpose: reselecting the same index searches downward.
		case 0:
			// No direction

		case 1:
			// Cursor down
			while( index < itemCount && !getItem( index ).isSelectable( ) )
			{
				++index;
			}
			break;

		}

		// No selectable item was found in the search direction. The list only scrolls toward the
		// requested index, and the current highlight is left alone.
		if( index < 0 || index >= itemCount )
		{
			if( index < 0 )
			{
				// layoutItems runs first so scrollOffset and visibleEnd describe the current
				// screen before they are compared.
				if ( selected < scrollOffset )
				{
					// Layout elements to make certain visible end is correct
					layoutItems( );

					// The index is still above the first visible item
					if( selected < scrollOffset )
					{
						// Make item visible and layout again
						scrollOffset = selected;
						layoutItems( );
					}

					// Repaint to update viewing
					repaint( );
				}

				// Move selection to top of list
				moveToTop( );
			}
			else
			{
				if ( selected > visibleEnd )
				{
					// Layout elements to make certain visible end is correct
					layoutItems( );

					// The index exceedes the end of the known list
					if( selected > visibleEnd )
					{
						// Shifts the offset by the overshoot. With visibleEnd 7 and index 9, the
						// offset grows by 2, and the second layout recomputes visibleEnd.
						scrollOffset += ( selected - visibleEnd );
						layoutItems( );
					}

					// Repaint to update viewing
					repaint( );
				}

				// Move selection to bottom of list. A selectable item keeps the selection; without
				// one (a list that starts with disabled items) the next item added takes it.
				if( getSelectedItem( ) == null || !getSelectedItem( ).isSelectable( ) )
				{
					this.selected = index;
				}
				moveToBottom( );
			}

			return;
		}

		// Clear currently selected item
		deselect( this.selected );

		// Highlight the newly selected item
		item = getItem( index );
		// A negative highlightColor selects the default colour 0xFF.
		if( highlightColor < 0 )
		{
			item.setColor( 0xFF );
		}
		else
		{
			item.setColor( highlightColor );
		}
		item.setHighlighted( true );

		// Update selected index
		i = index;
		this.selected = i;

		// The same scrolling rules as the no-match case, applied to the newly selected index.
		if( this.selected < scrollOffset )
		{
			// Layout elements to make certain visible end is correct
			layoutItems( );

			// The index is still above the first visible item
			if( this.selected < scrollOffset )
			{
				// Make item visible and layout again
				scrollOffset = this.selected;
				layoutItems( );
			}

			// Repaint to update viewing
			repaint( );
		}
		else if ( this.selected > visibleEnd )
		{
			// Layout elements to make certain visible end is correct
			layoutItems( );

			// The index exceedes the end of the known list
			if( this.selected > visibleEnd )
			{
				scrollOffset += ( this.selected - visibleEnd );
				layoutItems( );
			}

			// Repaint to update viewing
			repaint( );
		}
		else
		{
			// Repaint to update highlighting
			repaint( );
		}
	}

	public final void setHighlightColor( int color )
	{
		highlightColor = color;
	}

	public final void setSelectionColor( int color )
	{
		setHighlightColor( color );
	}

	public final void append( ListItem item )
	{
		addItem( item );
	}

	/** Highlights the item; an item not in the list is ignored. */
	public final void selectItem( ListItem item )
	{
		selectIndex( items.indexOf( item ) );
	}

	/** Lays the items out, as layoutItems does. */
	public final void layout( )
	{
		layoutItems( );
	}

	/**
	 * Returns null for an out-of-range index. Painting is disabled and the dirty flag cleared
	 * before the highlight is removed, and callers repaint themselves.
	 */
	private ListItem deselect( int index )
	{
		ListItem item;

		if( index < 0 || index >= items.size( ) )
		{
			return null;
		}

		item = (ListItem)items.elementAt( index );
		setPaintEnabled( false );
		setDirty( false );
		item.setHighlighted( false );
		setPaintEnabled( true );

		return item;
	}

}
