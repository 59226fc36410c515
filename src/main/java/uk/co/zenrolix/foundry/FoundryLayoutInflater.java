/*
 * Inflates layouts and, through the factory that setFactory installs, gives each created TextView
 * the typeface named by its foundryTypeface attribute. Short tag names are tried against the
 * framework packages in order, and dotted names are used as full class names. Loaded typefaces go
 * into one static map keyed by asset path, which every inflater and clone shares and which is
 * guarded by synchronising on it. Typefaces are applied only on the factory path and not in
 * onCreateView, so setFactory must be called, even with null, before fonts take effect.
 */
package uk.co.zenrolix.foundry;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A LayoutInflater that sets fonts from layouts: a TextView (or subclass) with the attribute
 * foundryTypeface="path/in/assets.ttf" gets that asset's typeface. It creates the framework's views
 * from their short names and the app's from their class names, after giving the factory set with
 * setFactory the first chance at each tag.
 */
public class FoundryLayoutInflater extends LayoutInflater {
	private static final String[] CLASS_PREFIXES = { "android.widget.", "android.webkit.", "android.view." };
	/** Each asset font is loaded once per process. */
	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public FoundryLayoutInflater(Context context) {
		super(context);
	}

	protected FoundryLayoutInflater(LayoutInflater original, Context newContext) {
		super(original, newContext);
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		return new FoundryLayoutInflater(this, newContext);
	}

	/** Used when no factory is set: framework views by their short names. */
	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		// Prefixes are tried in order, so a short name found in two packages resolves to the first
		// one, android.widget.
		for (String prefix : CLASS_PREFIXES) {
			try {
				View view = createView(name, prefix, attrs);
				if (view != null)
					return view;
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		// A name that no prefix matched is left to the superclass's own lookup.
		return super.onCreateView(name, attrs);
	}

	/**
	 * The given factory is asked first; the views that it leaves are created here. Either way a
	 * TextView gets its typeface. Clones share the wrapped factory.
	 */
	@Override
	public void setFactory(final Factory factory) {
		super.setFactory(new Factory() {
			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				View view = factory != null ? factory.onCreateView(name, context, attrs) : null;
				if (view == null)
					view = create_view(name, context, attrs);
				if (view instanceof TextView)
					apply_typeface((TextView) view, context, attrs);
				return view;
			}
		});
	}

	/** null for a tag that names no class, which the inflater then reports itself. */
	private View create_view(String name, Context context, AttributeSet attrs) {
		// A tag with a dot is a full class name and is tried once with a null prefix. A plain tag
		// such as "TextView" is tried as android.widget.TextView, then in android.webkit., then in
		// android.view.
		String[] prefixes = name.indexOf('.') == -1 ? CLASS_PREFIXES : new String[] { null };
		for (String prefix : prefixes) {
			try {
				return createView(context, name, prefix, attrs);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		return null;
	}

	private static void apply_typeface(TextView view, Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.foundryTypeface });
		String path = a.getString(0);
		// The TypedArray is recycled before the null check, so the early return cannot skip it.
		a.recycle();
		if (path == null)
			return;
		Typeface typeface;
		// Lookup and load run under one lock, so two threads asking for the same path load it only
		// once. A failed load is not cached and is tried again for the next view with that path.
		synchronized (typefaces) {
			typeface = typefaces.get(path);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), path);
				} catch (RuntimeException e) {
					// no such font in the assets: the view keeps its default
					return;
				}
				typefaces.put(path, typeface);
			}
		}
		// keeps the layout's textStyle (bold, italic)
		Typeface current = view.getTypeface();
		// Passing the current style keeps bold or italic set in the layout instead of resetting it
		// with the new typeface.
		view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
	}
}
