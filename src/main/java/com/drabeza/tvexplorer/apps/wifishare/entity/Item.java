/*
 * Builds a tree describing a file or folder for Gson to serialize. The constructor records the
 * name, absolute path and type, and recurses into a folder's children. Folders keep size 0, and
 * files keep an empty items list.
 */
package com.drabeza.tvexplorer.apps.wifishare.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

  @Expose
  @SerializedName("items")
  private List<Item> items = new ArrayList<Item>();
  @Expose
  @SerializedName("name")
  private String name;
  @Expose
  @SerializedName("type")
  private String type;
  @Expose
  @SerializedName("path")
  private String path;
  @Expose
  @SerializedName("size")
  private long size;

  public Item(File file) {
    if (file.isDirectory()) {
      name = file.getName();
      type = "folder";
      path = file.getAbsolutePath();
      final File[] files = file.listFiles();
      // listFiles returns null when the folder can't be read, so an unreadable folder ends up with
      // an empty items list, just like an empty one.
      if (files != null && files.length > 0) {

        // Folders carry their whole subtree
        for (File child : files) {
          items.add(new Item(child));
        }
      }
    } else {
      name = file.getName();
      type = "file";
      path = file.getAbsolutePath();
      size = file.length();
    }
  }
}
