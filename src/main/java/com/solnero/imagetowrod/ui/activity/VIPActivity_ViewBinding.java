/*
 * Binds a VIPActivity to its layout. The constructor looks up each required view under a root view
 * and stores it in the activity's fields. Clickable views get debounced listeners, and every one
 * of them forwards to the activity's single onClickListener method, which must tell the views
 * apart by the View it receives. The seven clickable views are also kept in this object's own
 * fields so that unbind can detach their listeners later. unbind clears everything, and it may run
 * only once, because a second call throws.
 */
package com.solnero.imagetowrod.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnero.imagetowrod.R;

public class VIPActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, and that null is what marks the bindings as
   * already cleared.
   */
  private VIPActivity target;

  /**
   * These seven View fields hold only the views that received a click listener. They exist so
   * unbind can remove those listeners, and nothing else reads them.
   */
  private View view2131231032;

  private View view2131231033;

  private View view2131231034;

  private View view2131230952;

  private View view2131230761;

  private View view2131230758;

  private View view2131231135;

  @UiThread
  public VIPActivity_ViewBinding(VIPActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set before this runs, or every lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VIPActivity_ViewBinding(final VIPActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredView throws if the id is absent under source. The description string only
    // names the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.setOutView1, "field 'setOutView1' and method 'onClickListener'");
    target.setOutView1 = view;
    view2131231032 = view;
    // The debouncing listener filters rapid repeated taps before calling doClick. Every clickable
    // view routes to the same target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setOutView2, "field 'setOutView2' and method 'onClickListener'");
    target.setOutView2 = view;
    view2131231033 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setOutView3, "field 'setOutView3' and method 'onClickListener'");
    target.setOutView3 = view;
    view2131231034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    // These views get a field but no listener. The type-checked lookup throws if the view found is
    // not a TextView or ImageView as requested.
    target.topText1 = Utils.findRequiredViewAsType(source, R.id.topText1, "field 'topText1'", TextView.class);
    target.topImage1 = Utils.findRequiredViewAsType(source, R.id.topImage1, "field 'topImage1'", ImageView.class);
    target.priceDan1 = Utils.findRequiredViewAsType(source, R.id.priceDan1, "field 'priceDan1'", TextView.class);
    target.priceVaule1 = Utils.findRequiredViewAsType(source, R.id.priceVaule1, "field 'priceVaule1'", TextView.class);
    target.openText1 = Utils.findRequiredViewAsType(source, R.id.openText1, "field 'openText1'", TextView.class);
    target.bottomText1 = Utils.findRequiredViewAsType(source, R.id.bottomText1, "field 'bottomText1'", TextView.class);
    target.topText2 = Utils.findRequiredViewAsType(source, R.id.topText2, "field 'topText2'", TextView.class);
    target.topImage2 = Utils.findRequiredViewAsType(source, R.id.topImage2, "field 'topImage2'", ImageView.class);
    target.priceDan2 = Utils.findRequiredViewAsType(source, R.id.priceDan2, "field 'priceDan2'", TextView.class);
    target.priceVaule2 = Utils.findRequiredViewAsType(source, R.id.priceVaule2, "field 'priceVaule2'", TextView.class);
    target.openText2 = Utils.findRequiredViewAsType(source, R.id.openText2, "field 'openText2'", TextView.class);
    target.bottomText2 = Utils.findRequiredViewAsType(source, R.id.bottomText2, "field 'bottomText2'", TextView.class);
    target.topText3 = Utils.findRequiredViewAsType(source, R.id.topText3, "field 'topText3'", TextView.class);
    target.topImage3 = Utils.findRequiredViewAsType(source, R.id.topImage3, "field 'topImage3'", ImageView.class);
    target.priceDan3 = Utils.findRequiredViewAsType(source, R.id.priceDan3, "field 'priceDan3'", TextView.class);
    target.priceVaule3 = Utils.findRequiredViewAsType(source, R.id.priceVaule3, "field 'priceVaule3'", TextView.class);
    target.openText3 = Utils.findRequiredViewAsType(source, R.id.openText3, "field 'openText3'", TextView.class);
    target.bottomText3 = Utils.findRequiredViewAsType(source, R.id.bottomText3, "field 'bottomText3'", TextView.class);
    target.alyImage = Utils.findRequiredViewAsType(source, R.id.alyImage, "field 'alyImage'", ImageView.class);
    target.weChatImage = Utils.findRequiredViewAsType(source, R.id.weChatImage, "field 'weChatImage'", ImageView.class);
    // payButton is looked up once as a plain View for the listener and then cast to TextView for
    // the activity field, so both refer to the same instance.
    view = Utils.findRequiredView(source, R.id.payButton, "field 'payButton' and method 'onClickListener'");
    target.payButton = Utils.castView(view, R.id.payButton, "field 'payButton'", TextView.class);
    view2131230952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    // backView, alyPayView and weChatPayView get a listener but no activity field. Only this class
    // keeps a reference to them, for unbind.
    view = Utils.findRequiredView(source, R.id.backView, "method 'onClickListener'");
    view2131230761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.alyPayView, "method 'onClickListener'");
    view2131230758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.weChatPayView, "method 'onClickListener'");
    view2131231135 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field is cleared first, so a repeated unbind reaches
    // the null check and throws instead of clearing twice.
    VIPActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields drops its references to the inflated views once the
    // bindings are released.
    target.setOutView1 = null;
    target.setOutView2 = null;
    target.setOutView3 = null;
    target.topText1 = null;
    target.topImage1 = null;
    target.priceDan1 = null;
    target.priceVaule1 = null;
    target.openText1 = null;
    target.bottomText1 = null;
    target.topText2 = null;
    target.topImage2 = null;
    target.priceDan2 = null;
    target.priceVaule2 = null;
    target.openText2 = null;
    target.bottomText2 = null;
    target.topText3 = null;
    target.topImage3 = null;
    target.priceDan3 = null;
    target.priceVaule3 = null;
    target.openText3 = null;
    target.bottomText3 = null;
    target.alyImage = null;
    target.weChatImage = null;
    target.payButton = null;

    // Removing each listener frees the anonymous listeners, which capture target, and stops clicks
    // from reaching the activity after unbind.
    view2131231032.setOnClickListener(null);
    view2131231032 = null;
    view2131231033.setOnClickListener(null);
    view2131231033 = null;
    view2131231034.setOnClickListener(null);
    view2131231034 = null;
    view2131230952.setOnClickListener(null);
    view2131230952 = null;
    view2131230761.setOnClickListener(null);
    view2131230761 = null;
    view2131230758.setOnClickListener(null);
    view2131230758 = null;
    view2131231135.setOnClickListener(null);
    view2131231135 = null;
  }
}
