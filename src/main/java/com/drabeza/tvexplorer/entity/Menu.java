/*
 * Lets a menu entry travel in the same lists as File items. Every instance uses the placeholder
 * path "menu", and getName returns the title.
 */
package com.drabeza.tvexplorer.entity;

import java.io.File;

public class Menu extends File {

  private int id;
  private int iconResId;
  private String title;

  public Menu() {
    super("menu");
  }


  public Menu(int id, int iconResId, String title) {
    super("menu");
    this.id = id;
    this.iconResId = iconResId;
    this.title = title;
  }

  public int getIconResId() {
    return iconResId;
  }

  public int getId() {
    return id;
  }

  @Override
  public String getName() {
    return title;
  }

  public String getTitle() {
    return title;
  }

}
