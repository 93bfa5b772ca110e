package com.cyralia.onepulse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import com.cyralia.onepulse.model.User;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers: logging, unit conversion, fonts, cash formatting, links and locale.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Typefaces by asset path, so each font file is read once.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    // ---------------------------------------------------------------- units and screen

    public static float pxFromDp(Context context, float dp) {
        return pxFromDp(context.getResources(), dp);
    }

    public static float pxFromDp(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density;
    }

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float sp2px(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                typefaces.put(assetPath, typeface);
            } catch (RuntimeException e) {
                loge(TAG, "Could not get typeface '" + assetPath + "': " + e.getMessage());
                return Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    // ---------------------------------------------------------------- cash

    /**
     * Cash amount in coins, the hundredth unit: 1.25 gives "125".
     */
    public static String processCashIntoCoins(double cash) {
        return String.valueOf(Math.round(cash * 100));
    }

    /**
     * Symbol of the US dollar, "$": the backend holds every amount in US dollars, whatever the
     * user's currency (only getFormattedLocalCashValue shows an amount converted into that).
     */
    public static String getCurrencySymbol(Context context) {
        return Currency.getInstance("USD").getSymbol(Locale.US);
    }

    /**
     * The same "$" as getCurrencySymbol, for the badges beside the backend's amounts.
     */
    public static String getCurrencySymbolLocalised(Context context) {
        return getCurrencySymbol(context);
    }

    public static String getFormattedCashValue(Context context, String value) {
        return getFormattedCashValue(context, parseAmount(value));
    }

    /**
     * The backend's amount with two decimals after the dollar sign, e.g. "$12.50".
     */
    public static String getFormattedCashValue(Context context, double value) {
        return String.format(Locale.getDefault(), "%s%.2f", getCurrencySymbol(context), value);
    }

    public static String getFormattedUSDCashValue(User user, String value) {
        return getFormattedUSDCashValue(user, parseAmount(value));
    }

    /**
     * The amount in US dollars, written with the user's locale.
     */
    public static String getFormattedUSDCashValue(User user, double value) {
        return String.format(getUserLocale(user), "%s%.2f",
                Currency.getInstance("USD").getSymbol(Locale.US), value);
    }

    /**
     * An amount already in the user's currency (see xeCurrencyConversion) after that currency's
     * symbol.
     */
    public static String getFormattedLocalCashValue(User user, String value) {
        return currencySymbol(user, getUserLocale(user)) + value;
    }

    /**
     * A US dollar amount converted at the given rate, with two decimals.
     */
    public static String xeCurrencyConversion(double usdAmount, double rate) {
        return String.format(Locale.US, "%.2f", usdAmount * rate);
    }

    private static double parseAmount(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            loge(TAG, "Not an amount: " + value);
            return 0;
        }
    }

    private static String currencySymbol(User user, Locale locale) {
        if (user != null && !TextUtils.isEmpty(user.getCurrencyCode())) {
            try {
                return Currency.getInstance(user.getCurrencyCode()).getSymbol(locale);
            } catch (IllegalArgumentException e) {
                loge(TAG, "Unknown currency code: " + user.getCurrencyCode());
            }
        }
        return "$";
    }

    // ---------------------------------------------------------------- text, links, locale

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static void openLink(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The user's locale, written by the server as e.g. "en_GB"; the device default when there is
     * no user or locale.
     */
    public static Locale getUserLocale(User user) {
        if (user == null || TextUtils.isEmpty(user.getLocale())) {
            return Locale.getDefault();
        }
        String[] pieces = user.getLocale().split("_");
        return pieces.length > 1 ? new Locale(pieces[0], pieces[1]) : new Locale(pieces[0]);
    }

    // ---------------------------------------------------------------- lists

    /**
     * A notify call failed (e.g. during a layout pass): the error is logged and the whole list is
     * redrawn once the RecyclerView is free.
     */
    public static void processRecyclerException(RecyclerView recyclerView, final RecyclerView.Adapter adapter, String where) {
        loge(TAG, "RecyclerView update failed in " + where);
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
