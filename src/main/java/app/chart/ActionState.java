package app.chart;

/**
* Defines the state of an action.
*/
public enum ActionState {
        /**
         * Action is hidden.
         */
        Hidden,

        /**
         * Action is triggered.
         */
        Triggered
}
