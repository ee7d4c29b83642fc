/*
 * Shows a MobVista native ad inside a banner-sized container. createView returns an empty
 * FrameLayout held weakly, and show builds the native properties and handler on first use, then
 * loads. When campaigns arrive, the first one is bound into the container by inflating a banner
 * layout and filling in the icon, title, description and call-to-action text. The view is then
 * registered with the handler, another ad is preloaded with the same properties, and loaded is
 * reported. Shown is reported later, when the icon download finishes. destroy releases the
 * handler, cancels the icon task and drops the properties, so the next show starts from scratch.
 */
package com.braleno.sdk.mobvista;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braleno.sdk.R;
import com.braleno.sdk.exceptions.SdkException;
import com.braleno.sdk.models.AdResponse;
import com.braleno.sdk.network.AdapterListener;
import com.braleno.sdk.network.ViewAdapter;
import com.braleno.sdk.request.DrawableRequestTask;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobVistaNativeAdapter extends ViewAdapter {

    private MvNativeHandler nativeHandler;
    /**
     * Weak, so the container is not kept alive; if it is collected before a campaign arrives, an
     * error is reported instead of binding.
     */
    private WeakReference<View> viewRef;
    /**
     * At most one icon download is kept; each new bind cancels the previous task before starting
     * another.
     */
    private DrawableRequestTask imageTask;
    /**
     * Built on the first show and reused for every load and for the preload after a successful
     * bind.
     */
    private Map<String, Object> properties;

    public MobVistaNativeAdapter(AdapterListener listener, AdResponse.MediationNetwork network) {
        super(listener, network);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public View createView(Activity activity) {
        // The container is built with the activity's base context.
        FrameLayout flBanner = new FrameLayout(activity.getBaseContext());
        viewRef = new WeakReference<View>(flBanner);
        return flBanner;
    }

    @Override
    public void show(Activity activity) {
        if (properties == null) {
            // Starts from the SDK's property map for this placement and adds the layout type, unit
            // id and template string.
            properties = MvNativeHandler.getNativeProperties(getNetwork().placementId);
            properties.put("layout_type", 0);
            properties.put("unit_id", getNetwork().placementId);
            List<NativeListener.Template> templates = new ArrayList<>();
            // The same template is put into the properties here and added to the handler again
            // below.
            templates.add(new NativeListener.Template(3, 1));
            properties.put("native_info", MvNativeHandler.getTemplateString(templates));
        }

        if (nativeHandler == null) {
            nativeHandler = new MvNativeHandler(properties, activity);
            nativeHandler.addTemplate(new NativeListener.Template(3, 1));
            nativeHandler.setAdListener(new NativeListener.NativeAdListener() {
                public void onAdLoaded(List<Campaign> campaigns, int templateId) {
                    // After destroy clears nativeHandler, late load results are ignored.
                    if (nativeHandler != null) {
                        if (campaigns != null && campaigns.size() > 0) {
                            // Only the first campaign is used; a null or empty list goes to
                            // onCampaignLoaded(null), which reports an error.
                            onCampaignLoaded(campaigns.get(0));
                        } else {
                            onCampaignLoaded(null);
                        }
                    }
                }

                public void onAdLoadError(String message) {
                    reportError(new SdkException("onAdLoadError: " + message));
                }

                public void onAdClick(Campaign campaign) {
                    onClicked();
                }

                public void onAdFramesLoaded(List<Frame> frames) {
                }

                public void onLoggingImpression(int adSourceType) {
                }
            });
        }
        nativeHandler.load();
    }

    private void onCampaignLoaded(Campaign campaign) {
        View view = viewRef == null ? null : viewRef.get();
        if (campaign == null) {
            reportError(new SdkException("onAdLoaded: ad info not found"));
        } else if (view == null) {
            reportError(new SdkException("Banner view not found"));
        } else {
            // The layout is filled in before registerView, so the handler is given the view with
            // its inflated content.
            bindCampaign(view, campaign);
            nativeHandler.registerView(view, campaign);
            ((MobVistaSDK) MobVistaSDKFactory.getMobVistaSDK()).preload(properties);
            onLoaded();
        }
    }

    private void bindCampaign(View view, Campaign campaign) {
        if (view != null && campaign != null) {

            // The container's earlier layout is removed, so repeated loads into the same view keep
            // one copy of the layout.
            ((ViewGroup) view).removeAllViews();
            // Inflated straight into the container, which must be a ViewGroup for the cast above
            // to work.
            LayoutInflater.from(view.getContext()).inflate(R.layout.mobvista_native_banner_view, (ViewGroup) view);

            final ImageView iconView = view.findViewById(R.id.mobvista_banner_iv_icon);
            TextView tvTitle = view.findViewById(R.id.mobvista_banner_tv_title);
            TextView tvDesc = view.findViewById(R.id.mobvista_banner_tv_app_desc);
            TextView tvCta = view.findViewById(R.id.mobvista_banner_tv_cta);

            if (iconView != null && !TextUtils.isEmpty(campaign.getIconUrl())) {
                if (imageTask != null) {
                    imageTask.cancel(true);
                }
                // A new task per bind, since the earlier one was cancelled above.
                imageTask = new DrawableRequestTask(view.getResources());
                imageTask.setListener(new DrawableRequestTask.DrawableCallback() {
                    @Override
                    public void onSuccess(Drawable drawable) {
                        // The shown event is reported only after the icon is set, so campaigns
                        // without an icon URL never report it here.
                        if (iconView.getContext() != null) {
                            iconView.setImageDrawable(drawable);
                            onShown();
                        }
                    }
                });
                imageTask.execute(campaign.getIconUrl());
            }
            if (tvTitle != null) {
                // Concatenating with "" always passes a String; a null name or description shows
                // as the text "null".
                tvTitle.setText("" + campaign.getAppName());
            }
            if (tvDesc != null) {
                tvDesc.setText("" + campaign.getAppDesc());
            }
            if (tvCta != null) {
                tvCta.setText(campaign.getAdCall());
            }
            // getLayoutParams returns null until the container has layout params, so binding
            // relies on the view from createView having been added to a parent first.
            view.getLayoutParams().height = view.getResources().getDimensionPixelSize(R.dimen.banner_height);
        }
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        if (nativeHandler != null) {
            // The handler is released and cleared, so a later show creates and configures a new
            // one.
            nativeHandler.release();
            nativeHandler = null;
        }
        if (imageTask != null) {
            imageTask.cancel(true);
            imageTask = null;
        }
        properties = null;
    }

}
