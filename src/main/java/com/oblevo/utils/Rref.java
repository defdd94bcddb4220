package com.oblevo.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * This class provides access to <i>most</i> of the application resources,
 * but not all of them. For example, attribute resources are not provided
 * by this class. 
 * 
 * Pure Java code does not reference Android resource IDs at compile time;
 * with this class, application resources can be referenced by name.
 * 
 *  <br/>
 *  
 * For example, to get a "foo" layout using <code>
 * <pre>
 * int layout_id = Rref.getLayout(this, "foo");
 * </pre>
 * </code> 
 * instead of <code>
 * <pre>
 * int layout_id = R.layout.foo;
 * </pre> 
 * </code>
 * <br>
 */
public class Rref {
	/**
	 * Returns 0 when no resource of this name and type exists in the application package, so
	 * callers should check for 0.
	 */
	public static int getId(Context context, String id) {
		Resources res = context.getResources();
		return res.getIdentifier(id, "id", context.getPackageName());
	}
	
	public static int getDrawable(Context context, String drawable) {
		Resources res = context.getResources();
		return res.getIdentifier(drawable, "drawable", context.getPackageName());
	}
	
	public static int getLayout(Context context, String layout) {
		Resources res = context.getResources();
		return res.getIdentifier(layout, "layout", context.getPackageName());		
	}
	
	public static String getString(Context context, String str) {
		Resources res = context.getResources();
		int id = res.getIdentifier(str, "string", context.getPackageName());
		// With an unknown name the id is 0, and getString then throws Resources.NotFoundException
		// instead of returning null.
		return context.getString(id);	
	}
	
	public static int getDimen(Context context, String dimen) {
		Resources res = context.getResources();
		return res.getIdentifier(dimen, "dimen", context.getPackageName());	
	}
	
	public static int getColor(Context context, String color) {
		Resources res = context.getResources();
		return res.getIdentifier(color, "color", context.getPackageName());	
	}
	
	public static int getStyle(Context context, String style) {
		Resources res = context.getResources();
		return res.getIdentifier(style, "style", context.getPackageName());
	}
	
	public static int[] getStyleable(Context context, String style) {
		int[] id = null;
		try {
			// Styleable arrays have no getIdentifier type, so they are read by reflection from the
			// generated R$styleable nested class.
			Class<?> clazz = Class.forName(context.getPackageName()
					+ ".R$styleable");
			Field f = clazz.getField(style);
			// The field is static, so no instance is passed.
			id = (int[]) f.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the class or field is missing.
		return id;
	}
}
