/*
 * Entry points for turning font provider results into typefaces: building a Typeface from FontInfo
 * entries through TypefaceCompat, fetching a font family through FontProvider, and requesting a
 * font through FontRequestWorker. FontInfo is an immutable holder for one font's URI, collection
 * index, weight, italic flag and result code. FontFamilyResult pairs a status code with its
 * FontInfo array. requestFont wraps the caller's FontCallback and Handler in one
 * CallbackWithHandler before handing it to the worker.
 */
package app.font;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.graphics.TypefaceCompat;

import coreutil.Preconditions;

public class TypefaceLoader {

    /**
     * Builds a Typeface synchronously.
     */
    public static Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts) {
        // The last argument is the style passed to TypefaceCompat, fixed at 0 here.
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, fonts, 0);
    }

    /**
     * Fetches the font family described by the given request.
     */
    public static FontFamilyResult fetchFontFamily(Context context, CancellationSignal cancellationSignal, FontRequest request) throws PackageManager.NameNotFoundException {
        return FontProvider.getFontFamilyResult(context, request, cancellationSignal);
    }

    public static class FontCallback {
        /**
         * Both defaults execute throw null and so raise a NullPointerException. A subclass must
         * override each method it expects to be called.
         */
        public void onFontRetrieved(Typeface font) { throw null; }
        public void onFontRetrievalFailed(int reason) { throw null; }
    }

    public static class FontInfo {
        private final Uri uri;
        private final int ttcIndex;
        private final int weight;
        private final boolean italic;
        private final int resultCode;

        @Deprecated
        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // uri goes through Preconditions.checkNotNull before any other field is assigned.
            this.uri = Preconditions.checkNotNull(uri);
            this.ttcIndex = ttcIndex;
            this.weight = weight;
            this.italic = italic;
            this.resultCode = resultCode;
        }
        
        public Uri getUri() { return this.uri; }
        public int getTtcIndex() { return this.ttcIndex; }
        public int getWeight() { return this.weight; }
        public boolean isItalic() { return this.italic; }
        public int getResultCode() { return this.resultCode; }

        /**
         * Package-level factory that calls the deprecated public constructor with the same
         * arguments.
         */
        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) { return new FontInfo(uri, ttcIndex, weight, italic, resultCode); }
    }

    public static class FontFamilyResult {
        private final int statusCode;
        private final FontInfo[] fonts;

        @Deprecated
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            this.statusCode = statusCode;
            this.fonts = fonts;
        }

        static FontFamilyResult create(int statusCode, FontInfo[] fonts) { return new FontFamilyResult(statusCode, fonts); }

        public FontInfo[] getFonts() { return this.fonts; }
        public int getStatusCode() { return this.statusCode; }
    }

    /**
     * Requests a font, either blocking for up to {@code timeout_ms} or asynchronously.
     * The result is delivered to {@code font_callback} through {@code font_handler}.
     */
    public static Typeface requestFont(Context context, FontRequest font, int style, boolean must_preload, int timeout_ms, Handler font_handler, FontCallback font_callback) {
        CallbackWithHandler font_retriever = new CallbackWithHandler(font_callback, font_handler);
        // must_preload picks the blocking call, which gets timeout_ms and returns its typeface.
        // The asynchronous call gets no timeout and passes null in that position.
        if(must_preload)
            return FontRequestWorker.requestFontSync(context, font, font_retriever, style, timeout_ms);
        else
            return FontRequestWorker.requestFontAsync(context, font, style, null, font_retriever);
    }


}
