package com.belbelix.sdk;

import android.content.Context;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A view hierarchy which represents a native ad to be displayed.
 */
public class AdLayout {

    @NonNull
    public final View container;

    @Nullable
    public final TextView title;

    @Nullable
    public final TextView text;

    @Nullable
    public final TextView callToAction;

    @Nullable
    public final ImageView icon;

    @Nullable
    public final ImageView adChoices;

    @Nullable
    public final RelativeLayout mediaContainer;

    @Nullable
    public final ImageView ratings;

    @NonNull
    public final List<View> clickableViews;

    private AdLayout(@NonNull View container, @Nullable TextView title, @Nullable TextView text, @Nullable TextView callToAction,
                     @Nullable ImageView icon, @Nullable ImageView adChoices, @Nullable RelativeLayout mediaContainer,
                     @NonNull List<View> clickableViews, @Nullable ImageView ratings) {
        this.container = container;
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
        this.icon = icon;
        this.adChoices = adChoices;
        this.mediaContainer = mediaContainer;
        this.clickableViews = clickableViews;
        this.ratings = ratings;
    }

    /**
     * Returns null for a null container, an id of -1 (the builders' "not set" value), or an id
     * absent from the tree; the cast is unchecked, so a view of the wrong type fails at the
     * caller's assignment.
     */
    static <T extends View> T getViewForId(@Nullable View container, @IdRes int id) {
        if (container == null) {
            return null;
        }
        if (id == -1) {
            return null;
        }
        View view = container.findViewById(id);
        if (view == null) {
            return null;
        }
        return (T) view;
    }

    /**
     * Builder class of {@link AdLayout} that is suitable when the developer has
     * an xml layout file, and has references to resource ids.
     */
    public static class BuilderWithId {

        /**
         * All ids start at -1, meaning "not set"; getViewForId treats that value as absent.
         */
        @LayoutRes
        int layoutId = -1;

        @IdRes
        int titleId = -1;

        @IdRes
        int textId = -1;

        @IdRes
        int callToActionId = -1;

        @IdRes
        int iconId = -1;

        @IdRes
        int adChoicesId = -1;

        @IdRes
        int mediaContainerId = -1;

        @IdRes
        int ratingsId = -1;

        List<Integer> clickableIds = new ArrayList<>();

        /**
         * @param layoutId The resource id of the layout to be inflated.
         */
        public BuilderWithId(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Adds an id of a child view which has a listener attached. The listeners itself will be
         * set internally by the SDK.
         *
         * @param clickableId The id of the clickable view.
         * @return This Builder.
         */
        public BuilderWithId addClickableId(@IdRes int clickableId) {
            clickableIds.add(clickableId);
            return this;
        }

        /**
         * Creates an {@link AdLayout} object.
         *
         * @param context The calling context.
         * @throws IllegalArgumentException Throws exception when invalid parameters are passed,
         *                                  such as invalid Resources IDs to this method.
         * @return The build view hierarchy which represents a native ad
         */
        public AdLayout build(@NonNull Context context) throws IllegalArgumentException {
            // Any negative layout id, including the -1 default, is rejected before inflation.
            if (layoutId < 0) {
                throw new IllegalArgumentException("Cannot create AdLayout without containerId");
            }

            // Inflated with no parent, so root layout params from the XML are not applied until
            // the caller attaches the view.
            View container = LayoutInflater.from(context).inflate(layoutId, null);
            if (container == null) {
                throw new IllegalArgumentException("Cannot create AdLayout without valid container View");
            }

            // Each slot left at -1 or not found in the inflated tree stays null in the AdLayout.
            final TextView title = getViewForId(container, titleId),
                    text = getViewForId(container, textId),
                    callToAction = getViewForId(container, callToActionId);

            final ImageView icon = getViewForId(container, iconId),
                    adChoices = getViewForId(container, adChoicesId),
                    ratings = getViewForId(container, ratingsId);

            final RelativeLayout mediaContainer = getViewForId(container, mediaContainerId);

            // The call-to-action view, when present, is always clickable, ahead of any ids added
            // through addClickableId.
            List<View> finalClickableViews = new ArrayList<>();
            if (callToAction != null) {
                finalClickableViews.add(callToAction);
            }
            // With no clickable ids the whole container becomes clickable; with ids, only those
            // views plus the call to action.
            if (clickableIds.isEmpty()) {
                finalClickableViews.add(container);
            } else {
                for (Integer id : clickableIds) {
                    // findViewById is not null-checked here, so an id missing from the layout adds
                    // a null entry to the list.
                    finalClickableViews.add(container.findViewById(id));
                }
            }

            return new AdLayout(container, title, text, callToAction, icon, adChoices, mediaContainer, finalClickableViews, ratings);
        }

        /**
         * @param adChoicesId The id of the adChoices view {@link android.widget.ImageView}.
         * @return This Builder.
         */
        public BuilderWithId setAdChoices(@IdRes int adChoicesId) {
            this.adChoicesId = adChoicesId;
            return this;
        }

        /**
         * @param callToActionId The id of the call to action view {@link android.widget.TextView}.
         * @return This Builder.
         */
        public BuilderWithId setCallToAction(@IdRes int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        /**
         * @param iconId The id of the icon view {@link android.widget.ImageView}.
         * @return This Builder.
         */
        public BuilderWithId setIcon(@IdRes int iconId) {
            this.iconId = iconId;
            return this;
        }

        /**
         * @param mediaContainerId The id of the mediaContainer view {@link android.widget.RelativeLayout}.
         * @return This Builder.
         */
        public BuilderWithId setMediaContainer(@IdRes int mediaContainerId) {
            this.mediaContainerId = mediaContainerId;
            return this;
        }
        
        /**
         * @param ratingsId The id of the rating view {@link android.widget.ImageView}.
         * @return This Builder.
         */
        public BuilderWithId setRatings(@IdRes int ratingsId) {
            this.ratingsId = ratingsId;
            return this;
        }

        /**
         * @param textId The id of the text view {@link android.widget.TextView}.
         * @return This Builder.
         */
        public BuilderWithId setText(@IdRes int textId) {
            this.textId = textId;
            return this;
        }

        /**
         * @param titleId The id of the title view {@link android.widget.TextView}.
         * @return This Builder.
         */
        public BuilderWithId setTitle(@IdRes int titleId) {
            this.titleId = titleId;
            return this;
        }

    }

    /**
     * Builder class of {@link AdLayout} that is suitable when the developer has
     * at his/her posession direct references to Views.
     */
    public static class BuilderWithView {

        @NonNull
        View container;

        @Nullable
        TextView title;

        @Nullable
        TextView text;

        @Nullable
        TextView callToAction;

        @Nullable
        ImageView icon;

        @Nullable
        ImageView adChoices;

        @Nullable
        RelativeLayout mediaContainer;

        @Nullable
        ImageView ratings;

        /**
         * Null views are dropped in addClickableView, so this list holds no nulls unless build
         * adds them.
         */
        @NonNull
        List<View> clickableViews = new ArrayList<>();

        /**
         * @param container The view on which the SDK will take into considerations all location views.
         */
        public BuilderWithView(@NonNull View container) {
            this.container = container;
        }

        /**
         * Adds an element to the list of clickable views.
         *
         * @param view The view to add to the list of clickable views.
         * @return This Builder.
         */
        public BuilderWithView addClickableView(@Nullable View view) {
            if (view != null) {
                clickableViews.add(view);
            }
            return this;
        }

        /**
         * Creates an {@link AdLayout} object.
         *
         * @return the final instance of {@link AdLayout}.
         */
        public AdLayout build() throws IllegalArgumentException {
            // The empty check comes before adding the call to action, so the container is made
            // clickable only when no views were added explicitly.
            if (clickableViews.isEmpty()) {
                clickableViews.add(container);
            }
            // The call to action is appended even if it was already added as a clickable view, so
            // it can appear twice.
            if (callToAction != null) {
                clickableViews.add(callToAction);
            }
            // The builder's own list is passed on, and build mutates it, so calling build twice
            // adds the container and call to action again.
            return new AdLayout(container, title, text, callToAction, icon, adChoices, mediaContainer, clickableViews, ratings);
        }

        /**
         * @param adChoices The {@link android.widget.ImageView} view that will display ad choices.
         * @return This Builder.
         */
        public BuilderWithView setAdChoices(@Nullable ImageView adChoices) {
            this.adChoices = adChoices;
            return this;
        }

        /**
         * @param callToAction The {@link TextView callToAction} view.
         * @return This Builder.
         */
        public BuilderWithView setCallToAction(@Nullable TextView callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        /**
         * @param icon The {@link ImageView icon} view.
         * @return This Builder.
         */
        public BuilderWithView setIcon(@Nullable ImageView icon) {
            this.icon = icon;
            return this;
        }

        /**
         * @param mediaContainer The {@link RelativeLayout mediaContainer} view.
         * @return This Builder.
         */
        public BuilderWithView setMediaContainer(@Nullable RelativeLayout mediaContainer) {
            this.mediaContainer = mediaContainer;
            return this;
        }
        
        /**
         * @param ratings The {@link ImageView ratings} view.
         * @return This Builder.
         */
        public BuilderWithView setRatings(@Nullable ImageView ratings) {
            this.ratings = ratings;
            return this;
        }

        /**
         * @param text The {@link TextView text} view.
         * @return This Builder.
         */
        public BuilderWithView setText(@Nullable TextView text) {
            this.text = text;
            return this;
        }

        /**
         * @param title The {@link TextView title} view.
         * @return This Builder.
         */
        public BuilderWithView setTitle(@Nullable TextView title) {
            this.title = title;
            return this;
        }

    }
}
