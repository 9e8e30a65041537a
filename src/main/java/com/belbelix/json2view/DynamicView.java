/*
 * Builds a View hierarchy from JSON by reflection. createView starts a depth-first build in which
 * each node instantiates its widget class, applies its properties to the view and to fresh margin
 * layout parameters, then recurses into its children and adds them. JSON ids are turned into
 * generated view ids and collected in one shared map, which afterwards fills a holder object
 * attached as the root's tag. Any exception anywhere makes the whole call return null, including
 * an unknown widget or a property on the wrong widget type.
 */
package com.belbelix.json2view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a view tree from its JSON description:
 * <pre>
 * {"widget": "LinearLayout",
 *  "properties": {"id": "title", "layout_width": "match_parent", "layout_height": "wrap_content",
 *                 "orientation": "vertical", "padding": "8dp", "layout_margin": "4dp",
 *                 "background": "#ffffff", "text": "Ad", "textSize": "14sp", "textColor": "#000000",
 *                 "contentDescription": "..."},
 *  "views": [ ...children... ]}
 * </pre>
 * A widget is a class name under android.widget or android.view, or a full class name with a
 * (Context) constructor. Other keys, such as "meta", are left alone.
 */
public class DynamicView {

    /**
     * @see #createView(Context, JSONObject, ViewGroup, Class)
     */
    public static View createView(Context context, JSONObject json, Class<?> holderClass) {
        return createView(context, json, null, holderClass);
    }

    /**
     * Creates the views. The root's tag is a new instance of the holder class, whose
     * {@link DynamicViewId} fields hold the views of those JSON ids and whose
     * {@code HashMap<String, Integer> ids} field, if any, maps each JSON id to its view id.
     *
     * @param parent the future parent; the root is not added to it, and its layout parameters come
     *               from the JSON
     * @return the root view, or null when the JSON is missing or does not describe views
     */
    public static View createView(Context context, JSONObject json, ViewGroup parent, Class<?> holderClass) {
        if (json == null) {
            return null;
        }
        try {
            // One map serves the whole tree, so ids from every depth end up together; a repeated
            // JSON id keeps the view created last, since put replaces the earlier entry.
            HashMap<String, Integer> ids = new HashMap<>();
            View root = createViewTree(context, json, ids);
            if (holderClass != null) {
                root.setTag(createHolder(root, ids, holderClass));
            }
            return root;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object createHolder(View root, HashMap<String, Integer> ids, Class<?> holderClass) throws Exception {
        // The holder needs a public no-argument constructor; getFields sees only public fields,
        // inherited ones included.
        Object holder = holderClass.getConstructor().newInstance();
        for (Field field : holderClass.getFields()) {
            DynamicViewId viewId = field.getAnnotation(DynamicViewId.class);
            if (viewId != null) {
                Integer id = ids.get(viewId.id());
                View view = id == null ? null : root.findViewById(id);
                // An id missing from the JSON, or a view whose class does not fit the field's
                // type, leaves the field at its default.
                if (view != null && field.getType().isInstance(view)) {
                    field.set(holder, view);
                }
            } else if ("ids".equals(field.getName()) && field.getType().isAssignableFrom(HashMap.class)) {
                field.set(holder, ids);
            }
        }
        return holder;
    }

    private static View createViewTree(Context context, JSONObject json, HashMap<String, Integer> ids) throws Exception {
        View view = newWidget(context, json.getString("widget"));
        JSONObject properties = json.optJSONObject("properties");
        // Layout params start as wrap_content in both directions, so a node without size
        // properties wraps its content.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (properties != null) {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                applyProperty(view, params, ids, key, properties.getString(key));
            }
        }
        // Params are set even when no property touched them, so every child carries
        // MarginLayoutParams into addView below.
        view.setLayoutParams(params);

        JSONArray children = json.optJSONArray("views");
        if (children != null) {
            // Only a ViewGroup can hold children; a "views" array on any other widget throws
            // ClassCastException.
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < children.length(); i++) {
                View child = createViewTree(context, children.getJSONObject(i), ids);
                // The parent receives the child's own parameters; a parent that needs its own
                // LayoutParams type converts them when they fail its check.
                group.addView(child, child.getLayoutParams());
            }
        }
        return view;
    }

    private static View newWidget(Context context, String widget) throws Exception {
        Class<?> widgetClass;
        // A dotted name is a full class name; a short one is tried under android.widget and then
        // android.view, so "TextView" resolves in android.widget and "View" only in android.view.
        if (widget.contains(".")) {
            widgetClass = Class.forName(widget);
        } else {
            try {
                widgetClass = Class.forName("android.widget." + widget);
            } catch (ClassNotFoundException e) {
                widgetClass = Class.forName("android.view." + widget);
            }
        }
        // The class must be a View with a public (Context) constructor, otherwise this throws.
        return (View) widgetClass.getConstructor(Context.class).newInstance(context);
    }

    private static void applyProperty(View view, ViewGroup.MarginLayoutParams params, HashMap<String, Integer> ids,
                                      String key, String value) {
        switch (key) {
            case "id":
                // The JSON id is only a lookup key: the view gets a freshly generated id, and the
                // mapping from one to the other goes into ids.
                int id = View.generateViewId();
                view.setId(id);
                ids.put(value, id);
                break;
            case "layout_width":
                params.width = DynamicHelper.toLayoutSize(value);
                break;
            case "layout_height":
                params.height = DynamicHelper.toLayoutSize(value);
                break;
            case "layout_margin":
                int margin = DynamicHelper.toPixels(value);
                params.setMargins(margin, margin, margin, margin);
                break;
            case "padding":
                int padding = DynamicHelper.toPixels(value);
                view.setPadding(padding, padding, padding, padding);
                break;
            // Any value other than "horizontal" means vertical, and the cast throws on a widget
            // that is not a LinearLayout.
            case "orientation":
                ((LinearLayout) view).setOrientation("horizontal".equals(value)
                        ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                break;
            case "background":
                view.setBackgroundColor(DynamicHelper.toColor(value));
                break;
            case "contentDescription":
                view.setContentDescription(value);
                break;
            case "text":
                ((TextView) view).setText(value);
                break;
            // toPixels converts first and the size is then set in raw pixels, so "14sp" is scaled
            // once there, while plain "14" means 14 px rather than 14 sp.
            case "textSize":
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, DynamicHelper.toPixels(value));
                break;
            case "textColor":
                ((TextView) view).setTextColor(DynamicHelper.toColor(value));
                break;
            default:
                break;
        }
    }
}
