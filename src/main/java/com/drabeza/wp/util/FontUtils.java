/*
 * Replaces the typefaces of TextViews with Roboto fonts loaded from assets. setRobotoFont walks a
 * view tree recursively; for each TextView the private resolver picks a FontType from the
 * requested family, the view's current style and the screen density, and the public
 * getRobotoTypeface loads that font once and caches it per FontType. When no Roboto variant fits,
 * the view keeps its current typeface.
 */
package com.drabeza.wp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeza.wp.FreeZone;

import java.util.EnumMap;
import java.util.Map;

/**
 * Classe utilizada para aplicar as fontes Roboto nas views.
 */
public final class FontUtils {

	/**
	 * Filled lazily; entries are only added, so each asset is read once after its first successful
	 * load.
	 */
	private static final Map<FontType, Typeface> TYPEFACE_CACHE = new EnumMap<FontType, Typeface>(FontType.class);

	private FontUtils() {
		super();
	}

	/**
	 * Tipos de fontes utilizadas pelo aplicativo.
	 */
	public enum FontType {
		/**
		 * Asset paths relative to the app's assets folder, passed to Typeface.createFromAsset.
		 */
		RL_NORMAL("fonts/Roboto/Roboto-Light.ttf"),
		RC_REGULAR("fonts/Roboto/Roboto-Regular.ttf"),
		RC_THIN("fonts/Roboto/Roboto-Thin.ttf");

		private final String path;

		FontType(final String path) {
			this.path = path;
		}

		public String getPath() {
			return this.path;
		}
	}

	/**
	 * Families callers ask for; the resolver maps them onto FontType, using the light font in
	 * place of thin on low-density screens.
	 */
	public enum FontFamily {
		ROBOTO_LIGHT, ROBOTO_REGULAR, ROBOTO_THIN
	}

	public static Typeface getRobotoTypeface(final Context context, final FontType fontType) {
		final String fontPath = fontType.getPath();

		// A failed load is logged and leaves no entry, so get returns null and the next call tries
		// the asset again.
		if (!TYPEFACE_CACHE.containsKey(fontType)) {
			try {
				TYPEFACE_CACHE.put(fontType, Typeface.createFromAsset(context.getAssets(), fontPath));
			} catch (final Exception e) {
				LogUtils.error(FontUtils.class, e);
			}
		}

		return TYPEFACE_CACHE.get(fontType);
	}

	private static Typeface getRobotoTypeface(final Context context, final Typeface typeface, final FontFamily fontFamily) {
		FontType fontType = null;

		// A density below 1.25 (for example 1.0) counts as low; there, thin requests get the light
		// font.
		boolean lowDensity = context.getResources().getDisplayMetrics().density < 1.25f;

		// With no current typeface, thin falls back to light only on low-density non-tablet
		// devices; tablets keep thin.
		if (typeface == null) {
			if(fontFamily == FontFamily.ROBOTO_LIGHT) {
				fontType = FontType.RL_NORMAL;

			} else if(fontFamily == FontFamily.ROBOTO_REGULAR) {
				fontType = FontType.RC_REGULAR;

			} else if(fontFamily == FontFamily.ROBOTO_THIN) {
				if(lowDensity && !FreeZone.getInstance().isTablet()) {
					fontType = FontType.RL_NORMAL;
				} else {
					fontType = FontType.RC_THIN;
				}
			}
		} else {
			// With a typeface, its style drives the choice, and the tablet check is not applied,
			// so low density alone switches thin to light.
			switch (typeface.getStyle()) {
			case Typeface.NORMAL:
				if(fontFamily == FontFamily.ROBOTO_LIGHT) {
					fontType = FontType.RL_NORMAL;

				} else if(fontFamily == FontFamily.ROBOTO_REGULAR) {
					fontType = FontType.RC_REGULAR;

				} else if(fontFamily == FontFamily.ROBOTO_THIN) {
					if(lowDensity) {
						fontType = FontType.RL_NORMAL;
					} else {
						fontType = FontType.RC_THIN;
					}
				}
				break;
			case Typeface.BOLD:
				if(fontFamily == FontFamily.ROBOTO_LIGHT) {
					fontType = FontType.RL_NORMAL;

				} else if(fontFamily == FontFamily.ROBOTO_REGULAR) {
					fontType = FontType.RC_REGULAR;

				} else if(fontFamily == FontFamily.ROBOTO_THIN) {
					if(lowDensity) {
						fontType = FontType.RL_NORMAL;
					} else {
						fontType = FontType.RC_THIN;
					}
				}
				break;
			// Italic styles have no light branch, so a light request leaves fontType null:
			// ROBOTO_LIGHT on an ITALIC TextView returns the input typeface unchanged.
			case Typeface.ITALIC:
				if(fontFamily == FontFamily.ROBOTO_REGULAR) {
					fontType = FontType.RC_REGULAR;

				} else if(fontFamily == FontFamily.ROBOTO_THIN) {
					if(lowDensity) {
						fontType = FontType.RL_NORMAL;
					} else {
						fontType = FontType.RC_THIN;
					}
				}
				break;
			case Typeface.BOLD_ITALIC:
				if(fontFamily == FontFamily.ROBOTO_REGULAR) {
					fontType = FontType.RC_REGULAR;

				} else if(fontFamily == FontFamily.ROBOTO_THIN) {
					if(lowDensity) {
						fontType = FontType.RL_NORMAL;
					} else {
						fontType = FontType.RC_THIN;
					}
				}
				break;
			default:
				break;
			}
		}

		// Returns null if the chosen asset failed to load; both setRobotoFont overloads then leave
		// the view as it is.
		return fontType != null ? getRobotoTypeface(context, fontType) : typeface;
	}

	/**
	 * ViewGroups are recursed into child by child; any TextView subclass, such as a Button, is
	 * restyled, and other views are ignored.
	 */
	public static void setRobotoFont(final Context context, final View view, final FontFamily fontFamily) {
		if(view instanceof ViewGroup) {
			for(int i = 0 ; i < ((ViewGroup) view).getChildCount() ; i++) {
				FontUtils.setRobotoFont(context, ((ViewGroup) view).getChildAt(i), fontFamily);
			}
		} else if(view instanceof TextView) {
			final Typeface typeface = getRobotoTypeface(context, ((TextView) view).getTypeface(), fontFamily);

			if(typeface != null) {
				((TextView) view).setTypeface(typeface);
			}
		}
	}

	/**
	 * fontType, when given, is used as the style in place of the view's own; Typeface.create
	 * builds a typeface only to carry that style into the resolver.
	 */
	public static void setRobotoFont(final Context context, final View view, final FontFamily fontFamily, final Integer fontType) {
		if(view instanceof ViewGroup) {
			for(int i = 0 ; i < ((ViewGroup) view).getChildCount() ; i++) {
				// Children go through the three-argument overload, so the style override applies
				// only when the passed view is itself a TextView.
				FontUtils.setRobotoFont(context, ((ViewGroup) view).getChildAt(i), fontFamily);
			}
		} else if(view instanceof TextView) {
			final Typeface hotspotTypeface = ( fontType == null ? ((TextView) view).getTypeface() : Typeface.create("aa", fontType) );
			
			final Typeface typeface = getRobotoTypeface(context, hotspotTypeface,  fontFamily);

			if(typeface != null) {
				((TextView) view).setTypeface(typeface);
			}
		}
	}

}
