/*
 * The annotation is read by reflection when the holder is filled, which is why it has RUNTIME
 * retention; its id must equal a JSON "id" property value exactly.
 */
package com.belbelix.json2view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a view holder that {@link DynamicView} fills with the view of that JSON id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DynamicViewId {

    String id();
}
