/*
 * Phase and state flags a CycleOverview carries in its details set.
 */
package app.chart;

public enum CycleOverviewProperty {
    Nothing,
    Menstruation,
    MenstruationLate,
    FertileWindow,
    BeforeOvulation,
    DuringOvulation,
    AfterOvulation,
    Pregnancy
}
