package app.serialization;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * The DocumentMapToken is used while deserializing JSON, when the result is
 * expected to be a map of simple key-value, when the type must be manually
 * specified, as retrieving Map<String, Object>.class would erase types during
 * runtime type checking.
 */
public final class DocumentMapToken
        extends
        TypeToken<Map<String, ? extends Object>> {
    /**
     * This constructor is package-private, so only app.serialization code, such as
     * DocumentJsonAdapter, creates the token.
     */
    DocumentMapToken() {}
}
