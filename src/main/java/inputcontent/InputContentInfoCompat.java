/*
 * Bundles a content URI, its clip description and a link URI for content handed over by an input
 * method. The public constructor picks an implementation by API level: from 25 on it delegates to
 * the platform InputContentInfo, below that it just stores the three values. Every getter forwards
 * to the chosen implementation, so callers never check the level themselves.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Build;
import android.view.inputmethod.InputContentInfo;

/**
 * InputContentInfo object compat.
 */
public final class InputContentInfoCompat {
    /**
     * Fixed at construction; decides whether getInfo and requestPermission reach the platform or
     * do nothing.
     */
    private final InputContentImpl impl;

    /**
     * Constructor for <code>InputContentInfoCompat</code>.
     *
     * @see InputContentInfo#InputContentInfo(Uri, ClipDescription, Uri)
     */
    public InputContentInfoCompat(Uri contentUri, ClipDescription description,
                                  Uri linkUri) {
        if (Build.VERSION.SDK_INT >= 25) {
            impl = new Api25Impl(contentUri, description, linkUri);
        } else {
            impl = new BaseImpl(contentUri, description, linkUri);
        }
    }

    /**
     * Used only by wrap, to adopt an existing platform object instead of building a new one.
     */
    private InputContentInfoCompat(InputContentImpl impl) {
        this.impl = impl;
    }

    /**
     * Returns an InputContentInfoCompat based on an InputContentInfo.
     *
     * @param inputContentInfo InputContentInfo. Objects of other types cannot
     *                         be accepted.
     * @return InputContentInfoCompat, or null if null is specified or the API level is below 25.
     */
    public static InputContentInfoCompat wrap(Object inputContentInfo) {
        if (inputContentInfo == null) {
            return null;
        }
        // Below API 25 the platform type does not exist, so null is returned even for a non-null
        // argument.
        if (Build.VERSION.SDK_INT < 25) {
            return null;
        }
        // The argument is cast in Api25Impl, so any object that is not an InputContentInfo fails
        // there with a ClassCastException.
        return new InputContentInfoCompat(new Api25Impl(inputContentInfo));
    }

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    public void requestPermission() {
        impl.requestPermission();
    }

    /**
     * Returns the platform object on API 25 and above and null below it; that object can be passed
     * back to wrap to build a new wrapper around it.
     */
    public Object getInfo() {
        return impl.getInfo();
    }

    private interface InputContentImpl {
        ClipDescription getDescription();

        Object getInfo();

        Uri getContentUri();

        void requestPermission();

        Uri getLinkUri();
    }

    private static final class Api25Impl implements InputContentImpl {
        final InputContentInfo contentInfo;

        Api25Impl(Object inputContentInfo) {
            contentInfo = (InputContentInfo) inputContentInfo;
        }

        Api25Impl(Uri contentUri, ClipDescription description, Uri linkUri) {
            contentInfo = new InputContentInfo(contentUri, description, linkUri);
        }

        @Override
        public ClipDescription getDescription() {
            return contentInfo.getDescription();
        }

        @Override
        public Object getInfo() {
            return contentInfo;
        }

        @Override
        public Uri getContentUri() {
            return contentInfo.getContentUri();
        }

        @Override
        public void requestPermission() {
            contentInfo.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return contentInfo.getLinkUri();
        }
    }

    private static final class BaseImpl implements InputContentImpl {
        private final Uri contentUri;
        private final ClipDescription description;
        private final Uri linkUri;

        BaseImpl(Uri contentUri, ClipDescription description, Uri linkUri) {
            this.contentUri = contentUri;
            this.description = description;
            this.linkUri = linkUri;
        }

        @Override
        public ClipDescription getDescription() {
            return description;
        }

        @Override
        public Object getInfo() {
            return null;
        }

        @Override
        public Uri getContentUri() {
            return contentUri;
        }

        /**
         * No platform object exists below API 25, so there is no permission to request.
         */
        @Override
        public void requestPermission() {
            /* Do Nothing */
        }

        @Override
        public Uri getLinkUri() {
            return linkUri;
        }
    }
}
