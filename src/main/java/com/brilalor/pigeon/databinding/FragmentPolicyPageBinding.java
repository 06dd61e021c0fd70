/*
 * Declares the abstract binding for fragment_policy_page. It keeps the layout's two buttons, image
 * and four text views as final fields, plus the bindable click proxy. The static inflate and bind
 * factories pass the layout id to ViewDataBinding.inflateInternal or bind, and the registered
 * DataBinderMapper picks the concrete class. Overloads without a component pass DataBindingUtil's
 * default component. Subclasses must implement setClick to store the proxy and schedule a rebind.
 */
package com.brilalor.pigeon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.brilalor.pigeon.R;
import com.brilalor.pigeon.ui.PolicyPageFragment;

public abstract class FragmentPolicyPageBinding extends ViewDataBinding {
  @NonNull
  public final Button btPolicyPageAgree;

  @NonNull
  public final Button btPolicyPageDisagree;

  @NonNull
  public final ImageView ivPolicyPage1;

  @NonNull
  public final TextView tvPolicyPageDescription;

  @NonNull
  public final TextView tvPolicyPageLink;
  /**
   * Stays null until a subclass's setClick assigns it; getClick returns it unchanged, and click
   * handlers read it at click time.
   */
  @Bindable
  protected PolicyPageFragment.ClickProxy mClick;

  @NonNull
  public final TextView tvPolicyPageTips;

  @NonNull
  public final TextView tvPolicyPageTitle;

  /**
   * The subclass resolves every view from the mapped binding array before calling this.
   * _localFieldCount is the number of observable fields the base class tracks.
   */
  protected FragmentPolicyPageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btPolicyPageAgree, Button btPolicyPageDisagree, ImageView ivPolicyPage1,
      TextView tvPolicyPageDescription, TextView tvPolicyPageLink, TextView tvPolicyPageTips,
      TextView tvPolicyPageTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btPolicyPageAgree = btPolicyPageAgree;
    this.btPolicyPageDisagree = btPolicyPageDisagree;
    this.ivPolicyPage1 = ivPolicyPage1;
    this.tvPolicyPageDescription = tvPolicyPageDescription;
    this.tvPolicyPageLink = tvPolicyPageLink;
    this.tvPolicyPageTips = tvPolicyPageTips;
    this.tvPolicyPageTitle = tvPolicyPageTitle;
  }

  public abstract void setClick(@Nullable PolicyPageFragment.ClickProxy click);

  @Nullable
  public PolicyPageFragment.ClickProxy getClick() {
    return mClick;
  }

  @NonNull
  public static FragmentPolicyPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPolicyPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
                                                  boolean attachToRoot, @Nullable Object component) {
    // The generic result is narrowed to this type because the mapper builds
    // FragmentPolicyPageBindingImpl for this layout.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_policy_page, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPolicyPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPolicyPageBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable Object component) {
    // Passing a null parent and false leaves the new view unattached; the caller must add it to a
    // hierarchy.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_policy_page, null, false, component);
  }

  @NonNull
  public static FragmentPolicyPageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPolicyPageBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper throws if the view's tag does not match this layout, so a successful cast always
    // receives the Impl type.
    return (FragmentPolicyPageBinding)bind(component, view, R.layout.fragment_policy_page);
  }
}
