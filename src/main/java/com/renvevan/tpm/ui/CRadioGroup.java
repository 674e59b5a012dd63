/*
 * Works as a radio group whose buttons may sit anywhere inside a direct child, not only directly
 * in the group. When a child is added, a depth-first search finds its first checkable view, and
 * the hierarchy listener gives that button the shared tracker. When a tracked button becomes
 * checked, the tracker unchecks the button whose id was recorded before and records the new id. A
 * suppress flag stops those programmatic unchecks from re-entering the tracker. Each recording of
 * an id is reported to the group's listener.
 */
package com.renvevan.tpm.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class CRadioGroup extends LinearLayout {

  /**
   * Id of the currently checked button, or View.NO_ID when none has been recorded; it is the
   * group's only selection state.
   */
  private int checkedId = View.NO_ID;
  private OnCheckedChangeListener checkedChangeListener;
  private CompoundButton.OnCheckedChangeListener childCheckListener;

  private PassThroughHierarchyChangeListener passThroughListener;
  /**
   * Set true around programmatic check changes so the tracker ignores the callbacks they raise; it
   * is cleared before setCheckedId runs.
   */
  private boolean suppressCheckCallback = false;

  public CRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    checkedId = View.NO_ID;
    childCheckListener = new CheckedStateTracker();
    passThroughListener = new PassThroughHierarchyChangeListener();
    // Installed through super because this class overrides setOnHierarchyChangeListener to store
    // the caller's listener instead; going through the override here would leave buttons unwired.
    super.setOnHierarchyChangeListener(passThroughListener);
  }

  /**
   * Does nothing when no view with that id exists or when that view is not a CompoundButton.
   */
  private void setButtonChecked(int id, boolean isChecked) {
    View button = findViewById(id);
    if (button == null || !(button instanceof CompoundButton)) {
      return;
    }
    ((CompoundButton) button).setChecked(isChecked);
  }


  /**
   * Returns the view itself if it is checkable, else the first checkable descendant in child
   * order, so a child holding two buttons has only the first one found.
   */
  private static CompoundButton findCompoundButton(View v) {
    if (v instanceof CompoundButton) {
      return (CompoundButton) v;
    }
    if (v instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) v;
      final int count = vg.getChildCount();
      for (int i = 0; i < count; i++) {
        final CompoundButton child = findCompoundButton(vg.getChildAt(i));
        if (child != null) {
          return child;
        }
      }
    }
    return null;
  }

  @Override
  public RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
    // Returning RadioLayoutParams keeps XML children accepted by checkLayoutParams, which rejects
    // every other type.
    return new RadioLayoutParams(getContext(), attrs);
  }

  @Override
  public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
    // A child that arrives already checked takes over the selection: the old button is unchecked
    // with callbacks suppressed, then the new id is recorded and reported. If that button has no
    // id yet, NO_ID is recorded, because ids are generated only when super.addView triggers the
    // hierarchy listener.
    CompoundButton button = findCompoundButton(child);
    if (button != null && button.isChecked()) {
      suppressCheckCallback = true;
      if (checkedId != View.NO_ID) {
        setButtonChecked(checkedId, false);
      }
      suppressCheckCallback = false;
      setCheckedId(button.getId());
    }
    super.addView(child, index, params);
  }

  /**
   * Records the id and notifies the listener on every call, even when the id is unchanged.
   */
  private void setCheckedId(int id) {
    checkedId = id;
    if (checkedChangeListener != null) {
      checkedChangeListener.onCheckedChanged(this, checkedId);
    }
  }

  @Override
  protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
    return p instanceof RadioLayoutParams;
  }

  @Override
  protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
    return new RadioLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  public int getCheckedRadioButtonId() {
    return checkedId;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // checks the appropriate radio button as requested in the XML file
    if (checkedId != View.NO_ID) {
      // Checks the recorded button with callbacks suppressed, then reports the id once through
      // setCheckedId.
      suppressCheckCallback = true;
      setButtonChecked(checkedId, true);
      suppressCheckCallback = false;
      setCheckedId(checkedId);
    }
  }

  public static class RadioLayoutParams extends LinearLayout.LayoutParams {

    public RadioLayoutParams(int width, int height) {
      super(width, height);
    }

    public RadioLayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
    }

    /**
     * A missing layout_width or layout_height falls back to WRAP_CONTENT instead of being
     * required.
     */
    @Override
    protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
      if (a.hasValue(widthAttr)) {
        width = a.getLayoutDimension(widthAttr, "layout_width");
      } else {
        width = WRAP_CONTENT;
      }

      if (a.hasValue(heightAttr)) {
        height = a.getLayoutDimension(heightAttr, "layout_height");
      } else {
        height = WRAP_CONTENT;
      }
    }
  }

  public interface OnCheckedChangeListener {

    public void onCheckedChanged(CRadioGroup group, int checkedId);
  }

  /**
   * One instance is shared by every wired button; each check event unchecks the previously
   * recorded button and records the sender's id.
   */
  class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {

    private CheckedStateTracker() {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

      // prevents from infinite recursion; a button being unchecked selects nothing
      if (suppressCheckCallback || !isChecked) {
        return;
      }

      suppressCheckCallback = true;
      if (checkedId != View.NO_ID) {
        setButtonChecked(checkedId, false);
      }
      suppressCheckCallback = false;

      setCheckedId(buttonView.getId());
    }
  }

  class PassThroughHierarchyChangeListener implements OnHierarchyChangeListener {

    private OnHierarchyChangeListener userHierarchyListener;

    private PassThroughHierarchyChangeListener() {
    }

    @TargetApi(17)
    @Override
    public void onChildViewAdded(View parent, View child) {

      // Only direct children are wired; a button inside a child is reached through
      // findCompoundButton at add time.
      if (parent == CRadioGroup.this) {
        CompoundButton button = findCompoundButton(child);
        if (button != null) {
          // On API 17 and above, a button without an id gets a generated one so it can be recorded
          // in checkedId and found with findViewById; below 17 it keeps NO_ID.
          if (button.getId() == View.NO_ID && Build.VERSION.SDK_INT >= 17) {
            button.setId(View.generateViewId());
          }
          button.setOnCheckedChangeListener(childCheckListener);
        }
      }

      if (userHierarchyListener != null) {
        userHierarchyListener.onChildViewAdded(parent, child);
      }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
      // Removing the listener stops a removed button from changing the selection; checkedId itself
      // is left as it was.
      if (parent == CRadioGroup.this) {
        CompoundButton buttonView = findCompoundButton(child);
        if (buttonView != null) {
          buttonView.setOnCheckedChangeListener(null);
        }
      }

      if (userHierarchyListener != null) {
        userHierarchyListener.onChildViewRemoved(parent, child);
      }
    }

  }


  @Override
  public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
    // The caller's listener is chained behind the internal one, so buttons are still wired
    // whatever is set here.
    passThroughListener.userHierarchyListener = listener;
  }

  public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
    checkedChangeListener = listener;
  }
}
