/*
 * The constructor sets all three fields and nothing else writes them, so an item never changes
 * after it is built; getID returns id.
 */
package it.calroro.coloridea.paint_section.drawer_chooser;

/**
 * One entry of the pack and picture grids: a drawable, its title and the pack ID.
 */
public class Imageitem {
	private int image;
	private String title;
	private int id;

	public Imageitem(int image, String title, int id) {
		this.image = image;
		this.title = title;
		this.id = id;
	}

	public int getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public int getID() {
		return id;
	}
}
