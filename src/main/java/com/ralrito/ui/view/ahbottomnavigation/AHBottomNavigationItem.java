/*
 * Describes one bottom navigation item: a title, an icon, a color and whether it can be selected.
 * The title, icon and color can each be held as a resource ID or as a direct value. Getters
 * resolve a nonzero resource ID against the given Context and otherwise return the direct value.
 * Each setter clears the other form, so the value set last wins.
 */
package com.ralrito.ui.view.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

public class AHBottomNavigationItem {

  private String title = "";
  @ColorInt
	private int color = Color.GRAY;
  private Drawable drawable;
  @StringRes
  private int titleRes = 0;
  @DrawableRes
  private int drawableRes = 0;
  /**
   * A value of 0 in any of the three resource fields means the resource form is unset.
   */
  @ColorRes private int colorRes = 0;
  private boolean isSelectable = true;

  public AHBottomNavigationItem() {
  }

  public AHBottomNavigationItem(@StringRes int title, @DrawableRes int drawable, @ColorRes int color) {
    this.titleRes = title;
    this.drawableRes = drawable;
    this.colorRes = color;
    this.isSelectable = true;
  }

  public AHBottomNavigationItem(@StringRes int title, @DrawableRes int drawable, @ColorRes int color,
                                boolean isSelectable) {
    this.titleRes = title;
    this.drawableRes = drawable;
    this.colorRes = color;
    this.isSelectable = isSelectable;
  }

  /**
   * The int is treated as a drawable resource ID. The color stays gray because colorRes is 0.
   */
  public AHBottomNavigationItem(String title, int drawable) {
    this.title = title;
    this.drawableRes = drawable;
  }

  @Deprecated
  public AHBottomNavigationItem(String title, int drawable, int color) {
    this.title = title;
    this.drawableRes = drawable;
    this.color = color;
  }

  public AHBottomNavigationItem(String title, int drawable, boolean isSelectable) {
    this.title = title;
    this.drawableRes = drawable;
    this.isSelectable = isSelectable;
  }

  /**
   * Direct Drawable and color values leave the resource IDs at 0, so the getters return these
   * values as given.
   */
  public AHBottomNavigationItem(String title, Drawable drawable, @ColorInt int color) {
    this.title = title;
    this.drawable = drawable;
    this.color = color;
  }

  public AHBottomNavigationItem(String title, Drawable drawable, @ColorInt int color, boolean isSelectable) {
    this.title = title;
    this.drawable = drawable;
    this.color = color;
    this.isSelectable = isSelectable;
  }

  /**
   * A resource title takes priority. For example, with titleRes set to a string ID, the title
   * field is ignored entirely.
   */
  public String getTitle(Context context) {
    if (titleRes != 0) {
      return context.getString(titleRes);
    }

    return title;
  }

  public void setTitle(String title) {
    this.title = title;
    this.titleRes = 0;
  }

  public void setTitle(@StringRes int titleRes) {
    this.titleRes = titleRes;
    this.title = "";
  }

  public int getColor(Context context) {
    if (colorRes != 0) {
      return ContextCompat.getColor(context, colorRes);
    }

    return this.color;
  }

  public void setColor(@ColorInt int color) {
    this.color = color;
    this.colorRes = 0;
  }

  /**
   * This also sets color to 0. Calling setColorRes(0) afterwards makes getColor return 0, not
   * gray.
   */
  public void setColorRes(@ColorRes int colorRes) {
    this.colorRes = colorRes;
    this.color = 0;
  }

  /**
   * When drawableRes is nonzero, a drawable is loaded through ContextCompat on each call. When
   * neither form is set, this returns null.
   */
  public Drawable getDrawable(Context context) {
    if (drawableRes != 0) {
      return ContextCompat.getDrawable(context, drawableRes);
    }

    return drawable;
  }

  public void setDrawable(@DrawableRes int drawableRes) {
    this.drawableRes = drawableRes;
    this.drawable = null;
  }

  public void setDrawable(Drawable drawable) {
    this.drawable = drawable;
    this.drawableRes = 0;
  }

  public boolean isSelectable() {
    return isSelectable;
  }

  public void setSelectable(boolean selectable) {
    isSelectable = selectable;
  }
}
