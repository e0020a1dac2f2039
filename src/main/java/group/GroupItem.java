package group;

import java.util.Calendar;

public class GroupItem {

    private final CourseType group;
    private final String identifier;
    private final boolean enabled;
    /**
     * Always true, so isVisible as defined here never returns false.
     */
    private final boolean visible = true;

    private boolean selected;
    private String summary;
    private final int titleRes;
    private final int iconRes;
    private final int order;

    public GroupItem(CourseType group, String identifier, String name,
                     int titleRes, int iconRes, int order, boolean enabled) {
        this.group = group;
        this.identifier = identifier;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.order = order;
        this.enabled = enabled;
    }


    /**
     * Order value.
     */
    public final int getOrder() {
        return order;
    }

    /*
     * Returns the summary of the item.
     */
    public String getSummary() {
        return this.summary;
    }

    /**
     * The identifier to use when searching for an item.
     */
    public final String getIdentifier() {
        return identifier;
    }


    /**
     * Resource to use as the item icon.
     */
    public final int getIconRes() {
        return iconRes;
    }

    /**
     * Resource to use as the item title.
     */
    public final int getTitleRes() {
        return titleRes;
    }

    /**
     * True if the item is enabled, otherwise false.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Does nothing by default.
     */
    public void onSelect() {
    }

    /**
     * Does nothing by default.
     */
    public void onReset() {
    }

    /**
     * Checks whether the code equals the current minute followed by the current hour of day,
     * both written without padding. An empty code never matches.
     * @param code the value to check
     * @return whether the code matches the current time
     */
    protected final boolean isCurrentTimeCode(String code) {
        // The code must be non-null, since isEmpty is called on it directly.
        if(code.isEmpty()) {
            return false; // an empty code never matches
        } else {
            Calendar calendar = Calendar.getInstance();
            // Minute comes first, then hour, both unpadded. At 09:05 this gives "59", and at 14:30
            // it gives "3014".
            String now = "" + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.HOUR_OF_DAY);

            return now.compareTo(code) == 0; // matches only when equal to the current minute and hour
        }
    }

    /**
     * Checks whether the given yyyyMM code is not before the current month.
     * @param code the value to check
     * @return whether the code's month is the current month or a later one
     */
    protected final boolean isDateNotPast(String code) {
        // Only the length is checked. A six-character code with non-digits makes parseInt throw
        // NumberFormatException.
        if(code.length() != 6) { // e.g. 202108 (2021 August)
            return false; // the value is invalid, do not match
        } else {
            int year = Integer.parseInt(code.substring(0, 4));
            int month = Integer.parseInt(code.substring(4, 6));

            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1; // 0 is JANUARY

            // In 202108, "202109" and "202201" pass, "202108" passes, and "202107" fails.
            if(currentYear < year) {
                return true;
            }  else if(currentYear == year) {
                return currentMonth <= month;
            } else {
                return false;
            }
        }
    }

    /**
     * Indicates whether the item is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Checks if the given group type{@link CourseType} matches, the given identifier{@code identifier} matches
     * ignoring case and the given code{@code yearCode} is valid.
     * @param group     the course type to check with
     * @param identifier the identifier to check with
     * @param yearCode     the code to validate
     * @return true if group, identifier and code all match, otherwise false
     */
    public boolean isMatch(CourseType group, String identifier, String yearCode) {
        // A null group, for example from CourseType fromCode on an unknown letter, never matches.
        if(group == null) { // for instance the enum value is not the one expected.
            return false;
        } else if(this.group != group) { // a different group (skip).
            return false;
        } else if(!this.identifier.equalsIgnoreCase(identifier)) {
            return false;
        } else {
            // Reached only when both group and identifier match, so subclasses can narrow matches
            // by overriding validateCode.
            return validateCode(yearCode);
        }
    }

    /**
     * Validates the given {@code code}. The default implementation always matches.
     * @param code     the code to validate.
     */
    protected boolean validateCode(String code) {
        return true;
    }
}
