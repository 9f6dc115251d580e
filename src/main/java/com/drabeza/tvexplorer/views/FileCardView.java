/*
 * Leanback card that shows either a file or a Menu entry. updateUi chooses the path. A file gets
 * its name, a description (child count for folders, formatted size otherwise) and an icon loaded
 * through Picasso. A menu gets its title and fixed icon, with the description hidden. Since cards
 * can be reused for different items, each path resets the state the other path changes:
 * description visibility, the pending image load and long-click.
 */
package com.drabeza.tvexplorer.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.drabeza.tvexplorer.R;
import com.drabeza.tvexplorer.entity.Menu;

import java.io.File;

import unnamed.FileUtils;
import unnamed.Formats;
import unnamed.LongClickManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FileCardView extends BaseCardView {

  TextView file_name;
  TextView file_description;
  ImageView file_image;

  public FileCardView(Context context) {
    super(context);
    initView();
    setFocusable(true);
    setFocusableInTouchMode(true);
    setLongClickable(true);
    // A single shared LongClickManager handles long presses for every card.
    setOnLongClickListener(LongClickManager.getInstance());
  }

  private String getFileSizeInfo(File file) {
    return Formats.formatSize(file.length(), true);
  }

  // Images show their own content; other types get a drawable resource
  private static Object getFileTypeIcon(File file) {
    switch (FileUtils.getFileType(file)) {
      case FOLDER:
        return R.drawable.type_folder;
      case IMAGE:
        return Uri.fromFile(file);
      case PDF:
        return R.drawable.type_pdf;
      case VIDEO:
        return R.drawable.type_movie;
      case AUDIO:
        return R.drawable.type_music;
      case EXECUTABLE:
        return R.drawable.type_exe;
      case COMPRESSED:
        return R.drawable.type_compressed;
      case PRESENTATION:
        return R.drawable.type_ppt;
      case EXCEL:
        return R.drawable.type_excel;
      case ANDROID:
        return R.drawable.type_android;
      case MARKUP:
        return R.drawable.type_xml;
      case CONFIG:
        return R.drawable.type_settings;
      case TEXT:
        return R.drawable.type_text;
      case DOCUMENT:
        return R.drawable.type_document;
      case EPUB:
        return R.drawable.type_epub;
      case TORRENT:
        return R.drawable.type_torrent;
      default:
        return R.drawable.type_file;
    }
  }

  private String getFilesInFolderInfo(File file) {
    // list returns null for an unreadable folder, which is shown as "Empty". A folder with 3
    // entries shows "3 Items".
    final String[] list = file.list();

    if (list == null || list.length == 0) {
      return "Empty";
    } else {
      return list.length + " Items";
    }
  }

  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.file_card, this);
    file_image = findViewById(R.id.file_image);
    file_name = findViewById(R.id.file_name);
    file_description = findViewById(R.id.file_description);
    setBackgroundColor(Color.BLACK);
  }

  private void setDescription(File file) {
    if (file.isDirectory()) {
      file_description.setText(getFilesInFolderInfo(file));
    } else {
      file_description.setText(getFileSizeInfo(file));
    }
  }

  private void updateUiForFileItem(File fileItem) {
    file_name.setText(fileItem.getName());
    setDescription(fileItem);
    file_description.setVisibility(VISIBLE);
    Object icon = getFileTypeIcon(fileItem);
    // getFileTypeIcon returns either a Uri for images or a boxed drawable ID, and this picks the
    // matching Picasso load overload.
    RequestCreator request = icon instanceof Uri ? Picasso.with(getContext()).load((Uri) icon)
        : Picasso.with(getContext()).load((Integer) icon);
    request
        .fit()
        .placeholder(R.drawable.type_file)
        .into(file_image);
    // Re-enables long-click, which a previous menu item on this reused card may have turned off.
    setLongClickable(true);
  }

  private void updateUiForMenuItem(Menu menu) {
    file_name.setText(menu.getTitle());
    file_description.setVisibility(GONE);
    // A file image still loading for this recycled card would otherwise replace the menu icon.
    Picasso.with(getContext()).cancelRequest(file_image);
    file_image.setImageResource(menu.getIconResId());
    setLongClickable(false);
  }

  public void updateUi(Object item) {
    // Menu extends File, so it must be checked first or it would take the file path. Any other
    // item must be a File, or the cast fails.
    if (item instanceof Menu) {
      updateUiForMenuItem((Menu) item);
    } else {
      updateUiForFileItem((File) item);
    }
  }

}
