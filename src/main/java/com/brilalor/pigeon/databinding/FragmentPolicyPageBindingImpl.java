/*
 * Supplies the concrete binding. The constructor maps the view tree into an 8-slot array, passes
 * the slots to the base class, clears the tags on bound views, creates three click callbacks with
 * source ids 1 to 3, and then calls invalidateAll. executeBindings runs after requestRebind; it
 * copies and clears mDirtyFlags and attaches the callbacks only when bit 0x2 is set. Each click
 * goes through _internalCallbackOnClick, which reads mClick when the click happens, so replacing
 * the proxy needs no new listeners.
 */
package com.brilalor.pigeon.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.brilalor.pigeon.BR;
import com.brilalor.pigeon.R;

public class FragmentPolicyPageBindingImpl extends FragmentPolicyPageBinding implements com.brilalor.pigeon.generated.callback.OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views found by android id fill slots 4 to 7. Slots 0 to 3 hold the root, link text, disagree
    // button and agree button, whose tags the constructor clears.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.iv_policy_page1, 4);
    sViewsWithIds.put(R.id.tv_policy_page_title, 5);
    sViewsWithIds.put(R.id.tv_policy_page_tips, 6);
    sViewsWithIds.put(R.id.tv_policy_page_description, 7);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // click listeners
  private final android.view.View.OnClickListener mCallback3;
  private final android.view.View.OnClickListener mCallback1;
  private final android.view.View.OnClickListener mCallback2;

  /**
   * Bit 0x1 marks a changed click proxy and bit 0x2 asks for a full rebind. The initial -1 sets
   * every bit.
   */
  private long mDirtyFlags = -1L;
  public FragmentPolicyPageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The 8 matches the highest slot index 7 plus one.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private FragmentPolicyPageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes a local field count of 0 because no observable fields are tracked, which is why
    // onFieldChange always returns false.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[3]
        , (android.widget.Button) bindings[2]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        );
    this.btPolicyPageAgree.setTag(null);
    this.btPolicyPageDisagree.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvPolicyPageLink.setTag(null);
    // Stores this binding on the root view so it can be found from that view later.
    setRootTag(root);
    // listeners
    mCallback3 = new com.brilalor.pigeon.generated.callback.OnClickListener(this, 3);
    mCallback1 = new com.brilalor.pigeon.generated.callback.OnClickListener(this, 1);
    mCallback2 = new com.brilalor.pigeon.generated.callback.OnClickListener(this, 2);
    // Sets the 0x2 flag so the first executeBindings pass attaches the three listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assignment replaces any pending 0x1 bit. executeBindings tests only 0x2, so the lost bit
        // changes nothing.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any other id returns false, so the caller can tell the variable was not accepted.
    if (BR.click == variableId) {
      setClick((com.brilalor.pigeon.ui.PolicyPageFragment.ClickProxy) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setClick(@Nullable com.brilalor.pigeon.ui.PolicyPageFragment.ClickProxy Click) {
    this.mClick = Click;
    synchronized(this) {
      // The bit is recorded, but executeBindings ignores it. Listeners read mClick on each click,
      // so a new proxy takes effect without rebinding.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.click);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copying and clearing under the lock means a setClick during this pass marks flags for the
      // next pass rather than being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // read click
    com.brilalor.pigeon.ui.PolicyPageFragment.ClickProxy click = mClick;
    // Example: after the constructor, flags are 0x2, so listeners attach. A later setClick leaves
    // only 0x1, and 0x1 & 0x2 = 0, so nothing is reattached.
    if ((dirtyFlags & 0x2L) != 0) {
      this.btPolicyPageAgree.setOnClickListener(mCallback3);
      this.btPolicyPageDisagree.setOnClickListener(mCallback2);
      this.tvPolicyPageLink.setOnClickListener(mCallback1);
    }
  }
  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
    // Source ids follow the constructor: 1 is the policy link, 2 the disagree button and 3 the
    // agree button.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // Click
        com.brilalor.pigeon.ui.PolicyPageFragment.ClickProxy click = mClick;
        // click != null
        boolean clickJavaLangObjectNull = false;

        clickJavaLangObjectNull = (click) != (null);
        // With no proxy set, a click does nothing; the same null check guards cases 2 and 3.
        if (clickJavaLangObjectNull) {
          click.clickPolicyLink();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // Click
        com.brilalor.pigeon.ui.PolicyPageFragment.ClickProxy click = mClick;
        // click != null
        boolean clickJavaLangObjectNull = false;

        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {
          click.disagreePolicy();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        // Click
        com.brilalor.pigeon.ui.PolicyPageFragment.ClickProxy click = mClick;
        // click != null
        boolean clickJavaLangObjectNull = false;

        clickJavaLangObjectNull = (click) != (null);
        if (clickJavaLangObjectNull) {
          click.agreePolicy();
        }
        break;
      }
    }
  }
  /* flag mapping
      flag 0 (0x1L): click
      flag 1 (0x2L): null
    flag mapping end*/
}
