/*
 * Estimates, for a moment in time, where it falls in a person's menstrual cycles by combining
 * recorded menstruations with dates found in FSH, LH and PdG readings. Measurement sets arrive
 * through addMeasurement or the public FSH and LH setters, which check the set's type, store it,
 * derive feature dates or average lengths and call markDirty. predict calls recalculateIfNeeded,
 * which rebuilds the cached cycle list only when that flag is set, then picks the cycles near the
 * date with findCycles and sums per-cycle scores plus a pregnancy adjustment. The nested
 * SliceStats supplies the slope and regression figures that the feature searches compute over
 * slices of measurements.
 */
package app.measure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.model.Defaults;
import app.model.Logger;
import app.model.Moment;
import dorrador.BiologicalCycle;
import dorrador.Menstruation;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import measurement.errors.InvalidCyclesException;
import measurement.errors.InvalidMeasurementTypeException;

/**
 * Mutable, single-owner state holder: setters change inputs and the cycle cache is refreshed
 * lazily, so the order is setters first, then predict or recalculateIfNeeded before reading
 * cycles.
 */
public final class CyclePredictor {
    @NotNull
    private final Logger logger;
    /**
     * Cached cycle timeline written only by recalculateIfNeeded and recalculateCycles and read by
     * findCycles; it is empty until the first rebuild.
     */
    @NotNull
    private List<BiologicalCycle> cycles;
    /**
     * Set by markDirty whenever inputs change and cleared by recalculateIfNeeded just before it
     * rebuilds cycles.
     */
    private boolean needsRecalculation;
    /**
     * Controls which feature searches run in the setters, which feature cycles recalculateCycles
     * builds, and which cycles contribute weight in predict.
     */
    @NotNull
    private EnumSet<PredictionMethod> enabledFeatures;
    /**
     * Learned mean cycle length; null until setMenstrualFlow gets a value from
     * calculateCycleLength, and getAverageCycleLength falls back to an age-based default while it
     * is null.
     */
    @Nullable
    private PhysicalValue averageCycleLength;
    /**
     * Menstruations in input order; the constructor seeds one entry and setMenstrualFlow replaces
     * the whole list. recalculateCycles and the find*Days methods iterate it.
     */
    @NotNull
    private List<Menstruation> cycleDays;
    private MeasurementSet fshMeasurements;
    /**
     * FSH fall dates from findFshFeatures, which findFshFeatureDays matches to menstruations.
     */
    @NotNull
    private List<PhysicalValue> fshFeatures;
    @NotNull
    private List<PhysicalValue> fshSecondaryFeatures;
    private MeasurementSet lhMeasurements;
    /**
     * LH rise dates from findLhRises, matched per menstruation by findLhRiseDays.
     */
    @NotNull
    private List<PhysicalValue> lhRises;
    @NotNull
    private List<PhysicalValue> lhRiseSlopes;
    /**
     * LH peak dates from findLhPeaks, matched per menstruation by findLhPeakDays.
     */
    @NotNull
    private List<PhysicalValue> lhPeaks;
    private MeasurementSet pdgMeasurements;
    /**
     * Dates of PdG readings at or below pdgThreshold, each with pdgOffset as spread; isNearPdgPeak
     * scans them.
     */
    @NotNull
    private List<PhysicalValue> pdgPeaks;
    /**
     * When null, daysSinceBirth returns null and the default cycle length is requested without an
     * age.
     */
    @Nullable
    private final Moment dateOfBirth;
    @Nullable
    private MeasurementSet sexualActivity;
    @Nullable
    private MeasurementSet menstrualFlow;
    @Nullable
    private PhysicalValue averageMenstruation;
    @Nullable
    private MeasurementSet pregnancy;
    /**
     * The static constants below are assigned in the static initializer at the end of the class.
     */
    private static final double menstruationLength;
    private static final double defaultSpread;
    private static final double menstruationLead;
    private static final double fshOffset;
    private static final double lhRiseOffset;
    private static final double lhPeakOffset;
    private static final double pdgThreshold;
    private static final double pdgOffset;
    private static final double pdgPeakWindow;
    @NotNull
    private static final PhysicalValue pregnancyWindow;
    /**
     * Single shared instance; SliceStats holds no state, so every feature search uses this one.
     */
    public static final CyclePredictor.SliceStats sliceStats = new CyclePredictor.SliceStats((DefaultConstructorMarker)null);

    /**
     * Returns 1.0 when a confirmed pregnancy covers the date, else 0.0. Only the last measurement
     * of the pregnancy set is examined, and it counts only when its value mean is exactly 1.0. It
     * then applies when the test moment lies before date and after the start mean of the latest
     * menstruation, and date is earlier than the test moment plus the mean of pregnancyWindow; any
     * missing piece gives 0.0.
     */
    private final double pregnancyAdjustment(double date) {
        MeasurementSet pregnancySet = this.pregnancy;
        Measurement confirmedPregnancy = null;
        Measurement pregnancyMeasurement = pregnancySet != null?CollectionsKt.lastOrNull(pregnancySet):null;
        Double var3;
        PhysicalValue var5;
        if(pregnancyMeasurement != null && (var5 = pregnancyMeasurement.getValue()) != null) {
            var3 = var5.getMean();
        } else {
            var3 = null;
        }

        double adjustment = 1.0D;
        // areEqual on the boxed mean treats a missing set or an empty set (null mean) as not
        // confirmed.
        if(Intrinsics.areEqual(var3, 1.0D)) {
            confirmedPregnancy = pregnancyMeasurement;
        }

        Menstruation lastMenstruation = CollectionsKt.lastOrNull(this.cycleDays);
        // Example: latest menstruation starts at S, a positive test at T > S, and a date D with T
        // < D < T + window mean gives 1.0; D before T or past the window gives 0.0.
        return confirmedPregnancy == null || !(confirmedPregnancy.getMoment().getSeconds() < date) || lastMenstruation == null
                || !(confirmedPregnancy.getMoment().getSeconds() > lastMenstruation.getStart().getMean())
                || !(date < confirmedPregnancy.getMoment().getSeconds() + pregnancyWindow.getMean()) ? 0.0D : adjustment;
    }

    /**
     * Seeds cycleDays with one menstruation so recalculateCycles has an anchor before any flow
     * data arrives, and starts dirty so the first predict builds the cycle list.
     */
    public CyclePredictor(@NotNull Moment lastMenstruation, @Nullable Moment dateOfBirth, @NotNull Logger logger) {
        Intrinsics.checkNotNullParameter(lastMenstruation, "lastMenstruation");
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.cycles = CollectionsKt.emptyList();
        // CycleLength, Menstruation, FshFeature, LhRise and LhPeak start enabled; other
        // PredictionMethod values are off unless the set is changed later.
        this.enabledFeatures = EnumSetsKt.plus(EnumSetsKt.plus(EnumSetsKt.plus(EnumSetsKt.pair(PredictionMethod.CycleLength, PredictionMethod.Menstruation), PredictionMethod.FshFeature), PredictionMethod.LhRise), PredictionMethod.LhPeak);
        this.cycleDays = CollectionsKt.emptyList();
        this.fshFeatures = CollectionsKt.emptyList();
        this.fshSecondaryFeatures = CollectionsKt.emptyList();
        this.lhRises = CollectionsKt.emptyList();
        this.lhRiseSlopes = CollectionsKt.emptyList();
        this.lhPeaks = CollectionsKt.emptyList();
        this.pdgPeaks = CollectionsKt.emptyList();
        this.averageMenstruation = Menstruation.Companion.getDefaultDuration();
        // The given moment is used as the start mean with menstruationLength as spread and is not
        // shifted earlier, unlike the starts built in setMenstrualFlow.
        PhysicalValue var4 = PhysicalValue.FACTORY.of(lastMenstruation.getSeconds(), menstruationLength);
        Menstruation var10001 = new Menstruation(var4, this.averageMenstruation);
        this.logger = logger;
        this.cycleDays = CollectionsKt.listOf(var10001);
        this.dateOfBirth = dateOfBirth;
        if(dateOfBirth == null) {
            logger.info("no date of birth set");
        }

        this.markDirty();
    }

    /**
     * Replaces the menstruation list from a menstrual-flow set and relearns the average cycle and
     * menstruation lengths. Each measurement's moment yields a start and its value the duration,
     * and the starts feed calculateCycleLength. cycleDays and the dirty flag are updated before
     * any error from that calculation is thrown, so the new list survives the exception.
     */
    private final void setMenstrualFlow(MeasurementSet menstrualFlow) {
        if(menstrualFlow.getType() != MeasurementType.MenstrualFlow) {
            throw new InvalidMeasurementTypeException(MeasurementType.MenstrualFlow, menstrualFlow.getType());
        } else {
            // Needs at least three positive flow values; otherwise the library default duration is
            // used for entries without a length.
            PhysicalValue var10000 = this.calculateAverageMenstruation(menstrualFlow);
            PhysicalValue averageMenstruation = var10000 != null?var10000:Menstruation.Companion.getDefaultDuration();
            this.menstrualFlow = menstrualFlow;
            ArrayList<Menstruation> menstruations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(menstrualFlow, 10));

            for(Measurement measurement : menstrualFlow) {
                Moment it = measurement.component1();
                PhysicalValue r = measurement.component2();
                // measurements without a recorded length use the average menstruation
                if(!(r.getMean() > 0.0D)) {
                    r = averageMenstruation;
                }

                // Each start is moved earlier by menstruationLead spreads: start mean = moment
                // seconds - 3 × menstruationLength, with menstruationLength as spread.
                PhysicalValue start = PhysicalValue.FACTORY.of(it.getSeconds() - menstruationLead * menstruationLength, menstruationLength);
                menstruations.add(new Menstruation(start, r));
            }

            this.cycleDays = menstruations;
            Collection<PhysicalValue> starts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(menstruations, 10));
            for(Menstruation menstruation : menstruations) {
                starts.add(menstruation.getStart());
            }

            // Both averages are stored only when a cycle length came back. With a value and an
            // error together (some gaps excluded) they are stored and the error is still thrown
            // after markDirty.
            Result<PhysicalValue> var17 = this.calculateCycleLength(starts);
            if(var17.value() != null) {
                this.averageCycleLength = var17.value();
                this.averageMenstruation = averageMenstruation;
            }

            this.markDirty();
            if(var17.error() != null) {
                throw var17.error();
            }
        }
    }

    /**
     * Stores a PdG set and recomputes pdgPeaks, logging the count at warn level; findPdgPeaks
     * reports no error, so a set of the right type always reaches markDirty.
     */
    private final void setPdgMeasurements(MeasurementSet pdgMeasurements) {
        if(pdgMeasurements.getType() != MeasurementType.PdG) {
            throw new InvalidMeasurementTypeException(MeasurementType.PdG, pdgMeasurements.getType());
        } else {
            this.pdgMeasurements = pdgMeasurements;
            Result<List<PhysicalValue>> result = this.findPdgPeaks(pdgMeasurements);
            this.pdgPeaks = result.value();
            this.logger.warn("Found " + result.value().size() + " pdgPeaks");
            if(result.error() != null) {
                throw result.error();
            }
        }

        this.markDirty();
    }

    /**
     * Only stores the set; no cached result depends on it, because pregnancyAdjustment reads this
     * field on each predict call.
     */
    private final void setPregnancy(MeasurementSet pregnancy) {
        if(pregnancy.getType() != MeasurementType.Pregnancy) {
            throw new InvalidMeasurementTypeException(MeasurementType.Pregnancy, pregnancy.getType());
        } else {
            this.pregnancy = pregnancy;
        }
    }

    /**
     * Only stores the set for getSexualActivity; nothing else in this class reads it.
     */
    private final void setSexualActivity(MeasurementSet sexualActivity) {
        if(sexualActivity.getType() != MeasurementType.SexualActivity) {
            throw new InvalidMeasurementTypeException(MeasurementType.SexualActivity, sexualActivity.getType());
        } else {
            this.sexualActivity = sexualActivity;
        }
    }

    /**
     * Age in days at currentDate, counted by Moment.daysUntilSeconds from the birth date; null
     * without a birth date.
     */
    private final Integer daysSinceBirth(double currentDate) {
        Moment var10000 = this.dateOfBirth;
        if(var10000 == null) {
            return null;
        } else {
            int var6 = var10000.daysUntilSeconds(currentDate);
            // A date before birth gives a negative count, which is clamped to 0.
            return var6 < 0?0:var6;
        }
    }

    /**
     * When bit 1 of mask is set, the current time in seconds replaces currentDate;
     * getAverageCycleLength uses this path.
     */
    static Integer daysSinceBirth$default(CyclePredictor predictor, double currentDate, int mask, Object marker) {
        return predictor.daysSinceBirth((mask & 1) != 0?Moment.companion.currentSeconds():currentDate);
    }

    public static final double getMenstruationLength() {
        return menstruationLength;
    }

    public static final double getPdgThreshold() {
        return pdgThreshold;
    }

    public static final double getDefaultSpread() {
        return defaultSpread;
    }

    /**
     * Derives a mean cycle length from consecutive menstruation starts. It needs at least four
     * starts (three gaps), keeps only gaps inside the Sigma interval of the current average, and
     * needs at least two kept gaps; otherwise it returns no value and an error. When some gaps
     * were dropped it returns the combined value together with an error carrying the dropped
     * count.
     */
    private final Result<PhysicalValue> calculateCycleLength(Collection<PhysicalValue> menstruationStarts) {
        InvalidCyclesException var10001 = null;
        // Three or fewer starts return no value; the error is built from the actual count and 4.
        if(menstruationStarts.size() <= 3) {
            return new Result<>(null, ModelError.FACTORY.ofPair(menstruationStarts.size(), 4));
        } else {
            // withIndex over the list without its head gives index i for element i+1, so each gap
            // is start[i+1] - start[i]; five starts give four gaps.
            Iterable<IndexedValue<PhysicalValue>> following = CollectionsKt.withIndex(CollectionsKt.drop(menstruationStarts, 1));
            ArrayList<PhysicalValue> cycleLengths = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(following, 10));

            for(IndexedValue<PhysicalValue> var12 : following) {
                int previousIndex = var12.getIndex();
                cycleLengths.add(var12.getValue().minus(CollectionsKt.elementAt(menstruationStarts, previousIndex)));
            }

            ArrayList<PhysicalValue> validCyclesList = new ArrayList<>();

            for(PhysicalValue length : cycleLengths) {
                // The reference is the stored average, or the age-based default before one exists,
                // so the first learned length is filtered against that default.
                PhysicalValue it = getAverageCycleLength$default(this, null, 1, null);
                if(it.isWithin(Horizon.Sigma.getSeconds(), length.getMean())) {
                    validCyclesList.add(length);
                }
            }

            // Example: with four gaps, three inside the interval are combined and the error
            // reports 1 excluded; with only one inside, no value is returned.
            if(validCyclesList.size() <= 1) {
                return new Result<>(null, ModelError.FACTORY.ofRange2(validCyclesList.size(), 2));
            } else {
                int invalidCyclesCount = cycleLengths.size() - validCyclesList.size();
                if(invalidCyclesCount > 0) {
                    var10001 = ModelError.FACTORY.ofSize(invalidCyclesCount);
                }

                return new Result<>(PhysicalValue.FACTORY.combine(validCyclesList), var10001);
            }
        }
    }

    /**
     * Builds the full cycle timeline. It makes one cycle per recorded menstruation, adds a
     * predicted successor, lets matching hormone-feature cycles supply ovulation, inserts
     * predicted cycles into gaps, and appends predictions until a horizon after now. Every
     * predicted step uses the average length read once at the start; the caller stores the result
     * in cycles.
     */
    private final List<BiologicalCycle> recalculateCycles() {
        this.logger.warn("recalculating cycles");
        // Without menstruations there is nothing to anchor cycles, so both the cache and the
        // result are empty; this also guarantees first(mergedCycles) below has an element.
        if(this.cycleDays.isEmpty()) {
            this.cycles = CollectionsKt.emptyList();
            return CollectionsKt.emptyList();
        } else {
            PhysicalValue averageCycle = getAverageCycleLength$default(this, null, 1, null);
            List<Menstruation> var10001 = this.cycleDays;
            Collection<BiologicalCycle> menstruationCycles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(var10001, 10));
            int index = 0;

            for(Menstruation menstruation : var10001) {
                int nextIndex = index + 1;
                if(index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }

                PhysicalValue correctedLength;
                // Cycles after the first take the gap from the previous start when that gap lies
                // inside the Sigma interval of the average; a gap outside it, such as one far
                // longer than the average, is replaced by the average.
                if(index > 0) {
                    PhysicalValue lengthBefore = menstruation.getStart().minus(this.getCycleDays().get(index - 1).getStart());
                    correctedLength = averageCycle.isWithin(Horizon.Sigma.getSeconds(), lengthBefore.getMean())?lengthBefore:averageCycle;
                } else {
                    correctedLength = averageCycle;
                }

                menstruationCycles.add(new BiologicalCycle(menstruation, correctedLength, null, 4, null));
                index = nextIndex;
            }

            List<BiologicalCycle> results = CollectionsKt.toMutableList(menstruationCycles);
            BiologicalCycle latestCycle = CollectionsKt.lastOrNull(results);
            // Appends the predicted successor of the latest recorded cycle so the merge below also
            // covers the next expected cycle.
            BiologicalCycle nextResult = latestCycle != null?latestCycle.withDuration(averageCycle):null;
            if(nextResult != null) {
                results.add(nextResult);
            }

            List<BiologicalCycle> fshFeatureCycles;
            // Each enabled feature yields one candidate cycle per matched day, built with the
            // average length. Disabled features get an empty mutable list so the removeAll calls
            // below still work.
            if(this.enabledFeatures.contains(PredictionMethod.FshFeature)) {
                List<PhysicalValue> featureDays = this.findFshFeatureDays();
                Collection<BiologicalCycle> featureCycles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(featureDays, 10));
                for(PhysicalValue featureDay : featureDays) {
                    featureCycles.add(BiologicalCycle.Companion.createFshCycle(featureDay, getAverageCycleLength$default(this, null, 1, null)));
                }
                fshFeatureCycles = CollectionsKt.toMutableList(featureCycles);
            } else {
                fshFeatureCycles = new ArrayList<>();
            }

            List<BiologicalCycle> lhRiseCycles;
            if(this.enabledFeatures.contains(PredictionMethod.LhRise)) {
                List<PhysicalValue> featureDays = this.findLhRiseDays();
                Collection<BiologicalCycle> featureCycles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(featureDays, 10));
                for(PhysicalValue featureDay : featureDays) {
                    featureCycles.add(BiologicalCycle.Companion.createLhRiseCycle(featureDay, getAverageCycleLength$default(this, null, 1, null)));
                }
                lhRiseCycles = CollectionsKt.toMutableList(featureCycles);
            } else {
                lhRiseCycles = new ArrayList<>();
            }

            List<BiologicalCycle> lhPeakCycles;
            if(this.enabledFeatures.contains(PredictionMethod.LhPeak)) {
                List<PhysicalValue> featureDays = this.findLhPeakDays();
                Collection<BiologicalCycle> featureCycles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(featureDays, 10));
                for(PhysicalValue featureDay : featureDays) {
                    featureCycles.add(BiologicalCycle.Companion.createLhPeakCycle(featureDay, getAverageCycleLength$default(this, null, 1, null)));
                }
                lhPeakCycles = CollectionsKt.toMutableList(featureCycles);
            } else {
                lhPeakCycles = new ArrayList<>();
            }

            // each cycle takes over the ovulation of the feature cycles it matches; matched features are consumed
            ArrayList<BiologicalCycle> mergedCycles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(results, 10));

            // nearestCycle starts as the cycle itself. The filters run in the order FSH, LH rise,
            // LH peak, and each may replace it with a feature cycle that precedes this cycle.
            // Every feature cycle a filter matches is removed, so a later cycle cannot claim it.
            // The LH filters also require a smaller ovulation standard deviation than the current
            // holder.
            for(BiologicalCycle var29 : results) {
                Ref.ObjectRef<BiologicalCycle> nearestCycle = new Ref.ObjectRef<>();
                nearestCycle.element = var29;
                CollectionsKt.removeAll(fshFeatureCycles, new OverlapFilter(var29, nearestCycle));
                CollectionsKt.removeAll(lhRiseCycles, new EarlierOverlapFilter(var29, nearestCycle));
                CollectionsKt.removeAll(lhPeakCycles, new EarlierStartFilter(var29, nearestCycle));
                // The merged cycle keeps this cycle's menstruation and duration but takes
                // ovulation and prediction method from the holder, which is the cycle itself when
                // nothing matched.
                mergedCycles.add(new BiologicalCycle(nearestCycle.element.getOvulation(), var29.getMenstruation(), var29.getDuration(), nearestCycle.element.getPredictionMethod()));
            }

            // results has at least two entries here (one per menstruation plus the appended
            // successor), so mergedCycles does too.
            List<BiologicalCycle> allCycles = CollectionsKt.mutableListOf(CollectionsKt.first(mergedCycles));
            ArrayList<BiologicalCycle> filledCycles = new ArrayList<>();

            // fill gaps between consecutive cycles with predicted ones
            for(IndexedValue<BiologicalCycle> var30 : CollectionsKt.withIndex(CollectionsKt.drop(mergedCycles, 1))) {
                // The index from withIndex over the tail is the index of the previous merged
                // cycle.
                int previousIndex = var30.getIndex();
                BiologicalCycle var16 = var30.getValue();
                // Example: previous start at day 0, next at day 90, average 28. Successors at 28
                // and 56 are added, and 84 is added only if it neither overlaps the day-90 cycle
                // nor starts at or after it. The day-90 cycle follows.
                BiologicalCycle previousCycle = mergedCycles.get(previousIndex).withDuration(averageCycle);
                List<BiologicalCycle> currentCycleResults = new ArrayList<>();

                while(!previousCycle.overlaps(var16) && previousCycle.getStart().compareTo(var16.getStart()) < 0) {
                    currentCycleResults.add(previousCycle);
                    previousCycle = previousCycle.withDuration(averageCycle);
                }

                currentCycleResults.add(var16);
                CollectionsKt.addAll(filledCycles, currentCycleResults);
            }

            allCycles.addAll(filledCycles);
            // The horizon is now plus the duration that Interpolation.durationDefault gives for
            // 180.
            double maxDate = Moment.Companion.nowPlus$default(Moment.companion, 0.0D, 1, null).getSeconds() + Interpolation.durationDefault(180.0D, 0.0D, 0.0D, 6, null);

            // keep predicting cycles until the horizon is passed
            BiologicalCycle nextCycle;
            // The do-while adds at least one successor even when the last cycle already starts
            // past the horizon, and it stops after the first one starting beyond it.
            do {
                nextCycle = CollectionsKt.last(allCycles).withDuration(averageCycle);
                allCycles.add(nextCycle);
            } while(!(nextCycle.getStart().getMean() > maxDate));

            return allCycles;
        }
    }

    /**
     * Combines the positive flow values into one average and skips zero or negative entries. It
     * returns null, after an info log, when two or fewer remain. Example: 0, 4, 5 leaves two
     * positives and gives null; 3, 4, 5 gives their combination.
     */
    private final PhysicalValue calculateAverageMenstruation(MeasurementSet measurementSet) {
        ArrayList<PhysicalValue> values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(measurementSet, 10));

        for(Measurement it : measurementSet) {
            values.add(it.getValue());
        }

        ArrayList<PhysicalValue> start = new ArrayList<>();

        for(PhysicalValue it : values) {
            if(it.getMean() > 0.0D) {
                start.add(it);
            }
        }

        // Fewer than three positive values is too little data for an average.
        if(start.size() <= 2) {
            this.logger.info("not enough menstruation data found for calculating average");
            return null;
        } else {
            return PhysicalValue.FACTORY.combine(start);
        }
    }

    /**
     * Moment wrapper around findCycles; it reads the cached cycles without triggering a
     * recalculation.
     */
    @NotNull
    public final List<BiologicalCycle> findCyclesForDate(@NotNull Moment date, @Nullable Double maxGap) {
        Intrinsics.checkNotNullParameter(date, "date");
        return this.findCycles(date.getSeconds(), maxGap);
    }

    /**
     * Bit 1 of mask substitutes the current moment for date; bit 2 substitutes null for maxGap.
     */
    public static List<BiologicalCycle> findCyclesForDate$default(CyclePredictor predictor, Moment date, Double maxGap, int mask, Object marker) {
        return predictor.findCyclesForDate((mask & 1) != 0?Moment.Companion.nowPlus$default(Moment.companion, 0.0D, 1, null):date, (mask & 2) != 0?null:maxGap);
    }

    /**
     * Finds dates where FSH is falling. groupConsecutive splits the set into groups, and each
     * group is split again into slices. Each slice gets a least-squares slope dated at its last
     * measurement. A slice is a feature when its scaled slope is below -0.1, the previous slice's
     * scaled slope is negative, and its r squared exceeds 0.5. Each feature keeps fshOffset as
     * spread.
     */
    private final Result<List<PhysicalValue>> findFshFeatures(MeasurementSet measurementSet) {
        Measurement[][] var7 = measurementSet.groupConsecutive(5, null, false, Logger.companion.getDefaultLogger());
        // No groups at all gives an empty list with an error built from 5, which
        // setFshMeasurements then throws.
        if(var7.length == 0) {
            return new Result<>(CollectionsKt.emptyList(), ModelError.FACTORY.ofCount(5));
        } else {
            List<PhysicalValue> features = new ArrayList<>();
            // Slopes are value change per second and are multiplied by this duration, so the
            // thresholds apply to change over that duration.
            double multiplier = Interpolation.durationDefault(1.0D, 0.0D, 0.0D, 6, null);

            for(Measurement[] remainingSlice : var7) {
                Measurement[][] sliceResults = new MeasurementSet(measurementSet.getType(), remainingSlice).groupConsecutive(5, 5, true, Logger.companion.getDefaultLogger());
                this.logger.verbose("mSlices: " + sliceResults.length);
                ArrayList<SliceSlope> slopes = new ArrayList<>(sliceResults.length);

                for(Measurement[] it : sliceResults) {
                    slopes.add(new SliceSlope(ArraysKt.last(it).getMoment(), sliceStats.linearRegression(it, this.getLogger())));
                }

                // Slice i+1 is compared with slice i, so the first slice of a group can never be a
                // feature. Example: scaled slopes -0.05, -0.3, -0.2, all with r squared 0.8, mark
                // the second and third slices.
                Iterable<IndexedValue<SliceSlope>> following = CollectionsKt.withIndex(CollectionsKt.drop(slopes, 1));
                ArrayList<Pair<Double, Boolean>> candidates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(following, 10));

                for(IndexedValue<SliceSlope> var24 : following) {
                    int previousIndex = var24.getIndex();
                    SliceSlope it = var24.getValue();
                    // falling FSH that was already falling in the previous slice, with a good fit
                    boolean falling = it.getRegression().getSlope() * multiplier < -0.1D && slopes.get(previousIndex).getRegression().getSlope() * multiplier < 0.0D && it.getRegression().getRSquared() > 0.5D;
                    candidates.add(new Pair<>(it.getDate().getSeconds(), falling));
                }

                ArrayList<Pair<Double, Boolean>> matches = new ArrayList<>();

                for(Pair<Double, Boolean> it : candidates) {
                    if(it.getSecond()) {
                        matches.add(it);
                    }
                }

                Collection<PhysicalValue> sliceFeatures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matches, 10));

                for(Pair<Double, Boolean> it : matches) {
                    // The feature time is the last measurement of the slice.
                    sliceFeatures.add(PhysicalValue.FACTORY.of(it.getFirst().doubleValue(), fshOffset));
                }

                features.addAll(sliceFeatures);
            }

            return new Result<>(CollectionsKt.toList(features), null);
        }
    }

    /**
     * Second FSH-fall search, whose result fills fshSecondaryFeatures. The scaled median of the
     * ten pairwise slopes among a slice's first five measurements must be below -1.5, and the
     * feature is dated at the fifth measurement. No groups gives an empty list with an error built
     * from 6.
     */
    private final Result<List<PhysicalValue>> findFshSlopeFeatures(MeasurementSet measurementSet) {
        Measurement[][] var7 = measurementSet.groupConsecutive(5, null, false, Logger.companion.getDefaultLogger());
        if(var7.length == 0) {
            return new Result<>(CollectionsKt.emptyList(), ModelError.FACTORY.ofCount(6));
        } else {
            List<PhysicalValue> features = new ArrayList<>();
            double multiplier = Interpolation.durationDefault(1.0D, 0.0D, 0.0D, 6, null);

            for(Measurement[] remainingSlice : var7) {
                Measurement[][] sliceResults = new MeasurementSet(measurementSet.getType(), remainingSlice).groupConsecutive(5, 5, true, Logger.companion.getDefaultLogger());
                this.logger.verbose("mSlices: " + sliceResults.length);
                ArrayList<Measurement[]> fallingSlices = new ArrayList<>();

                for(Measurement[] it : sliceResults) {
                    // Logged at warn level for every slice, whether or not it passes.
                    double slope = SliceStats.access$computeMedianSlope5(sliceStats, it, this.getLogger()) * multiplier;
                    this.getLogger().warn("FSH slope5: " + slope);
                    if(slope < -1.5D) {
                        fallingSlices.add(it);
                    }
                }

                Collection<PhysicalValue> sliceFeatures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fallingSlices, 10));

                for(Measurement[] it : fallingSlices) {
                    Moment offsetTime = it[4].getMoment();
                    sliceFeatures.add(PhysicalValue.FACTORY.of(offsetTime.getSeconds(), fshOffset));
                }

                features.addAll(sliceFeatures);
            }

            return new Result<>(CollectionsKt.toList(features), null);
        }
    }

    /**
     * Finds LH peaks in slices whose indices 0 to 5 are read. Three successive filters apply, and
     * the survivor count is logged after each: a shape test on raw values, a drop in regression
     * slope across the slice, and an ordering of endpoint slopes. Survivors are dated at index 3
     * with lhPeakOffset. No groups gives an empty list with an error built from 6.
     */
    private final Result<List<PhysicalValue>> findLhPeaks(MeasurementSet measurementSet) {
        Measurement[][] var7 = measurementSet.groupConsecutive(6, null, false, Logger.companion.getDefaultLogger());
        if(var7.length == 0) {
            return new Result<>(CollectionsKt.emptyList(), ModelError.FACTORY.ofRange(6));
        } else {
            List<PhysicalValue> features = new ArrayList<>();
            double multiplier = Interpolation.durationDefault(1.0D, 0.0D, 0.0D, 6, null);

            for(Measurement[] remainingSlice : var7) {
                Measurement[][] sliceResults = new MeasurementSet(measurementSet.getType(), remainingSlice).groupConsecutive(6, 6, true, Logger.companion.getDefaultLogger());
                this.logger.verbose("mSlices: " + sliceResults.length);
                ArrayList<Measurement[]> peakSlices = new ArrayList<>();

                for(Measurement[] it : sliceResults) {
                    // Index 3 must exceed indices 1, 2 and 4, exceed 1.3 times index 0, and exceed
                    // 2.5 times index 4 or index 2. Example: 10, 12, 14, 40, 15, 11 passes because
                    // 40 beats 15, 14 and 12, exceeds 13, and exceeds 37.5.
                    if((it[3].getValue().getMean() > it[4].getValue().getMean()) && (it[3].getValue().getMean() > it[2].getValue().getMean()) && (it[3].getValue().getMean() > it[1].getValue().getMean()) && (it[3].getValue().getMean() > it[0].getValue().getMean() * 1.3D) && ((it[3].getValue().getMean() > it[4].getValue().getMean() * 2.5D) || (it[3].getValue().getMean() > it[2].getValue().getMean() * 2.5D))) {
                        peakSlices.add(it);
                    }
                }

                this.logger.verbose("LH peak condition 1 fulfilled: " + peakSlices.size());
                ArrayList<Measurement[]> steepSlices = new ArrayList<>();

                for(Measurement[] it : peakSlices) {
                    // IntRange is inclusive, so these fit indices 1 to 4 and 2 to 5. The earlier
                    // slope must exceed the later one by more than 2.47 divided by the multiplier,
                    // which is the same scale as the other thresholds expressed per second.
                    double slope1 = SliceStats.linearRegression$default(sliceStats, ArraysKt.sliceArray(it, new IntRange(1, 4)), null, 2, null).getSlope();
                    double slope2 = sliceStats.linearRegression(ArraysKt.sliceArray(it, new IntRange(2, 5)), this.getLogger()).getSlope();
                    if(slope1 - slope2 > 2.47D / multiplier) {
                        steepSlices.add(it);
                    }
                }

                this.logger.verbose("LH peak condition 2 fullfilled: " + steepSlices.size());
                ArrayList<Measurement[]> matchingSlices = new ArrayList<>();

                for(Measurement[] it : steepSlices) {
                    // Endpoint slopes over indices 2 to 4, 3 to 5 and 1 to 3. The test requires
                    // the 3-to-5 slope below the 2-to-4 slope, which must be below the 1-to-3
                    // slope. A NaN slope fails every comparison.
                    double diff34 = SliceStats.access$computeEndpointSlope(sliceStats, ArraysKt.sliceArray(it, new IntRange(2, 4)));
                    double diff45 = SliceStats.access$computeEndpointSlope(sliceStats, ArraysKt.sliceArray(it, new IntRange(3, 5)));
                    double diff56 = SliceStats.access$computeEndpointSlope(sliceStats, ArraysKt.sliceArray(it, new IntRange(1, 3)));
                    if(diff45 < diff34 && diff34 < diff56 && diff45 < diff56) {
                        matchingSlices.add(it);
                    }
                }

                this.logger.verbose("LH peak condition 3 fulfilled: " + matchingSlices.size() + ")");
                Collection<PhysicalValue> sliceFeatures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(matchingSlices, 10));

                for(Measurement[] it : matchingSlices) {
                    // The peak is dated at index 3, the value the shape test required to be
                    // highest.
                    Moment offsetTime = it[3].getMoment();
                    sliceFeatures.add(PhysicalValue.FACTORY.of(offsetTime.getSeconds(), lhPeakOffset));
                }

                features.addAll(sliceFeatures);
            }

            return new Result<>(CollectionsKt.toList(features), null);
        }
    }

    /**
     * Finds LH rises in slices whose indices 0 to 3 are read. It applies a ratio test on raw
     * values, then requires a scaled regression slope above 2.64. Features are dated at index 3
     * with lhRiseOffset. No groups gives an empty list with an error built from 4.
     */
    private final Result<List<PhysicalValue>> findLhRises(MeasurementSet measurementSet) {
        Measurement[][] var7 = measurementSet.groupConsecutive(4, null, false, Logger.companion.getDefaultLogger());
        if(var7.length == 0) {
            return new Result<>(CollectionsKt.emptyList(), ModelError.FACTORY.ofRange(4));
        } else {
            List<PhysicalValue> features = new ArrayList<>();
            double multiplier = Interpolation.durationDefault(1.0D, 0.0D, 0.0D, 6, null);

            for(Measurement[] remainingSlice : var7) {
                Measurement[][] sliceResults = new MeasurementSet(measurementSet.getType(), remainingSlice).groupConsecutive(4, 4, true, Logger.companion.getDefaultLogger());
                this.logger.verbose("mSlices: " + sliceResults.length);
                ArrayList<Measurement[]> riseSlices = new ArrayList<>();

                for(Measurement[] it : sliceResults) {
                    // Example: 2, 8, 15, 20 passes because 20 exceeds 12 (6 × 2), 16 (2 × 8), 15,
                    // and the fixed floor 17.
                    if((it[3].getValue().getMean() > it[0].getValue().getMean() * 6.0D) && (it[3].getValue().getMean() > it[1].getValue().getMean() * 2.0D) && (it[3].getValue().getMean() > it[2].getValue().getMean()) && (it[3].getValue().getMean() > 17.0D)) {
                        riseSlices.add(it);
                    }
                }

                this.logger.verbose("LH rise condition 1 fulfilled: " + riseSlices.size());
                ArrayList<Measurement[]> steepSlices = new ArrayList<>();

                for(Measurement[] it : riseSlices) {
                    double slope = sliceStats.linearRegression(it, this.getLogger()).getSlope() * multiplier;
                    this.getLogger().verbose("LH rise b: " + slope);
                    if(slope > 2.64D) {
                        steepSlices.add(it);
                    }
                }

                this.logger.verbose("LH rise condition 2 fulfilled: " + steepSlices.size());
                Collection<PhysicalValue> sliceFeatures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(steepSlices, 10));

                for(Measurement[] it : steepSlices) {
                    Moment offsetTime = it[3].getMoment();
                    sliceFeatures.add(PhysicalValue.FACTORY.of(offsetTime.getSeconds(), lhRiseOffset));
                }

                features.addAll(sliceFeatures);
            }

            return new Result<>(CollectionsKt.toList(features), null);
        }
    }

    /**
     * Second LH rise search, whose result fills lhRiseSlopes. The scaled median of the three
     * pairwise slopes among a slice's first three measurements must exceed 15, and the feature is
     * dated at the third measurement with lhRiseOffset.
     */
    private final Result<List<PhysicalValue>> findLhRiseSlopes(MeasurementSet measurementSet) {
        Measurement[][] var7 = measurementSet.groupConsecutive(3, null, false, Logger.companion.getDefaultLogger());
        if(var7.length == 0) {
            return new Result<>(CollectionsKt.emptyList(), ModelError.FACTORY.ofRange(3));
        } else {
            List<PhysicalValue> features = new ArrayList<>();
            double multiplier = Interpolation.durationDefault(1.0D, 0.0D, 0.0D, 6, null);

            for(Measurement[] remainingSlice : var7) {
                Measurement[][] sliceResults = new MeasurementSet(measurementSet.getType(), remainingSlice).groupConsecutive(3, 3, true, Logger.companion.getDefaultLogger());
                ArrayList<Measurement[]> steepSlices = new ArrayList<>();

                for(Measurement[] it : sliceResults) {
                    double slope = SliceStats.access$computeMedianSlope3(sliceStats, it, this.getLogger()) * multiplier;
                    this.getLogger().verbose("LH slope3: " + slope);
                    if(slope > 15.0D) {
                        steepSlices.add(it);
                    }
                }

                Collection<PhysicalValue> sliceFeatures = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(steepSlices, 10));

                for(Measurement[] it : steepSlices) {
                    Moment offsetTime = it[2].getMoment();
                    sliceFeatures.add(PhysicalValue.FACTORY.of(offsetTime.getSeconds(), lhRiseOffset));
                }

                features.addAll(sliceFeatures);
            }

            return new Result<>(CollectionsKt.toList(features), null);
        }
    }

    /**
     * Collects every measurement whose value mean is at or below pdgThreshold as a date with
     * pdgOffset spread. It uses no grouping or slopes and never reports an error. Example:
     * readings 10, 15 and 12.5 yield the first and third moments.
     */
    private final Result<List<PhysicalValue>> findPdgPeaks(MeasurementSet measurementSet) {
        ArrayList<Measurement> lowMeasurements = new ArrayList<>();

        for(Measurement it : measurementSet) {
            if(it.getValue().getMean() <= pdgThreshold) {
                lowMeasurements.add(it);
            }
        }

        ArrayList<PhysicalValue> peaks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lowMeasurements, 10));

        for(Measurement it : lowMeasurements) {
            peaks.add(PhysicalValue.FACTORY.of(it.getMoment().getSeconds(), pdgOffset));
        }

        return new Result<>(peaks, null);
    }

    @Nullable
    public final MeasurementSet getMenstrualFlow() {
        return this.menstrualFlow;
    }

    @NotNull
    public final List<Menstruation> getCycleDays() {
        return this.cycleDays;
    }

    @NotNull
    public final EnumSet<PredictionMethod> getEnabledFeatures() {
        return this.enabledFeatures;
    }

    @Nullable
    public final MeasurementSet getPdgMeasurements() {
        return this.pdgMeasurements;
    }

    @NotNull
    public final List<PhysicalValue> getPdgPeaks() {
        return this.pdgPeaks;
    }

    @Nullable
    public final MeasurementSet getSexualActivity() {
        return this.sexualActivity;
    }

    /**
     * Assigns at most one FSH feature to each menstruation: the first feature in fshFeatures order
     * whose offset from the menstruation start mean lies in the range from durationDefault(2) to
     * durationDefault(18), and whose FSH cycle overlaps that menstruation's cycle. Menstruations
     * without such a feature add nothing, so the result can be shorter than cycleDays.
     */
    @NotNull
    public final List<PhysicalValue> findFshFeatureDays() {
        PhysicalValue cycleLength = getAverageCycleLength$default(this, null, 1, null);
        ClosedFloatingPointRange<Double> range = RangesKt.rangeTo(Interpolation.durationDefault(2.0D, 0.0D, 0.0D, 6, null), Interpolation.durationDefault(18.0D, 0.0D, 0.0D, 6, null));
        ArrayList<PhysicalValue> featureDays = new ArrayList<>();

        for(Menstruation localMenstruation : this.cycleDays) {
            PhysicalValue currentFshFeature = null;

            for(PhysicalValue possibleFshFeature : this.getFshFeatures()) {
                if(!range.contains(possibleFshFeature.minus(localMenstruation.getStart()).getMean())) {
                    continue;
                }

                // Both cycles in the overlap test use the same average length.
                if(BiologicalCycle.Companion.createFshCycle(possibleFshFeature, cycleLength).overlaps(new BiologicalCycle(localMenstruation, null, null, 6, null).withDuration(cycleLength))) {
                    currentFshFeature = possibleFshFeature;
                    break;
                }
            }

            if(currentFshFeature != null) {
                featureDays.add(currentFshFeature);
            }
        }

        return featureDays;
    }

    /**
     * Picks at most one LH peak per menstruation among peaks whose offset from its start lies from
     * durationDefault(5) to durationDefault(22) and whose peak cycle overlaps the menstruation's
     * cycle. A later qualifying candidate replaces the selection unless the LH set gives a value
     * for the selected date that is higher than the candidate's, or gives none for the candidate.
     * Without LH measurements, the last qualifying candidate wins.
     */
    @NotNull
    public final List<PhysicalValue> findLhPeakDays() {
        PhysicalValue cycleLength = getAverageCycleLength$default(this, null, 1, null);
        ClosedFloatingPointRange<Double> range = RangesKt.rangeTo(Interpolation.durationDefault(5.0D, 0.0D, 0.0D, 6, null), Interpolation.durationDefault(22.0D, 0.0D, 0.0D, 6, null));
        ArrayList<PhysicalValue> featureDays = new ArrayList<>();

        for(Menstruation localMenstruation : this.cycleDays) {
            PhysicalValue selectedPeak = null;

            for(PhysicalValue possiblePeak : this.getLhPeaks()) {
                if(!range.contains(possiblePeak.minus(localMenstruation.getStart()).getMean())) {
                    continue;
                }

                if(!BiologicalCycle.Companion.createLhPeakCycle(possiblePeak, cycleLength).overlaps(new BiologicalCycle(localMenstruation, null, null, 6, null).withDuration(cycleLength))) {
                    continue;
                }

                // keep the earlier candidate when its LH value is higher
                MeasurementSet lh = this.getLhMeasurements();
                if(selectedPeak != null && lh != null) {
                    PhysicalValue selectedLh = lh.valueAt(new Moment(selectedPeak.getMean()));
                    if(selectedLh != null) {
                        PhysicalValue possibleLh = lh.valueAt(new Moment(possiblePeak.getMean()));
                        // Example: selected value 30 and candidate 25 keep the selection; a
                        // candidate of 30 or 35 replaces it, so ties go to the later candidate. An
                        // unknown selected value also lets the candidate replace it.
                        if(possibleLh == null || selectedLh.compareTo(possibleLh) > 0) {
                            continue;
                        }
                    }
                }

                selectedPeak = possiblePeak;
            }

            if(selectedPeak != null) {
                featureDays.add(selectedPeak);
            }
        }

        return featureDays;
    }

    /**
     * Same selection as findLhPeakDays, applied to lhRises with LH rise cycles, the same offset
     * range and the same LH-value tie rule.
     */
    @NotNull
    public final List<PhysicalValue> findLhRiseDays() {
        PhysicalValue cycleLength = getAverageCycleLength$default(this, null, 1, null);
        ClosedFloatingPointRange<Double> range = RangesKt.rangeTo(Interpolation.durationDefault(5.0D, 0.0D, 0.0D, 6, null), Interpolation.durationDefault(22.0D, 0.0D, 0.0D, 6, null));
        ArrayList<PhysicalValue> featureDays = new ArrayList<>();

        for(Menstruation localMenstruation : this.cycleDays) {
            PhysicalValue selectedRise = null;

            for(PhysicalValue possibleRise : this.getLhRises()) {
                if(!range.contains(possibleRise.minus(localMenstruation.getStart()).getMean())) {
                    continue;
                }

                if(!BiologicalCycle.Companion.createLhRiseCycle(possibleRise, cycleLength).overlaps(new BiologicalCycle(localMenstruation, null, null, 6, null).withDuration(cycleLength))) {
                    continue;
                }

                // keep the earlier candidate when its LH value is higher
                MeasurementSet lh = this.getLhMeasurements();
                if(selectedRise != null && lh != null) {
                    PhysicalValue selectedLh = lh.valueAt(new Moment(selectedRise.getMean()));
                    if(selectedLh != null) {
                        PhysicalValue possibleLh = lh.valueAt(new Moment(possibleRise.getMean()));
                        if(possibleLh == null || selectedLh.compareTo(possibleLh) > 0) {
                            continue;
                        }
                    }
                }

                selectedRise = possibleRise;
            }

            if(selectedRise != null) {
                featureDays.add(selectedRise);
            }
        }

        return featureDays;
    }

    /**
     * True when some PdG date lies strictly after date and less than pdgPeakWindow after it.
     * Example: a date half a window ahead gives true; one equal to date or exactly one window
     * ahead gives false.
     */
    public final boolean isNearPdgPeak(double date) {
        for(PhysicalValue it : this.pdgPeaks) {
            double var10001 = it.getMean() - date;
            if(var10001 < pdgPeakWindow && var10001 > 0.0D) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the later of the cycles findCycles selects within the upper Sigma bound of the
     * average length. It reads the cached cycles as they stand, and last() throws
     * NoSuchElementException when the selection is empty.
     */
    @NotNull
    public final BiologicalCycle getCycleFor(@NotNull Moment date) {
        Intrinsics.checkNotNullParameter(date, "date");
        return CollectionsKt.last(this.findCyclesForDate(date, getAverageCycleLength$default(this, null, 1, null).sigmaInterval(Horizon.Sigma.getSeconds()).getMax()));
    }

    /**
     * Tests the cycle's ovulation mean against the PdG dates.
     */
    public final boolean isPdgCycle(@NotNull BiologicalCycle cycle) {
        Intrinsics.checkNotNullParameter(cycle, "cycle");
        return this.isNearPdgPeak(cycle.getOvulation().getMean());
    }

    /**
     * Computes a Prediction for actualDate from the cycles around it. It rebuilds cycles if dirty
     * and selects those within the upper Sigma bound of the average length. It then sums three
     * per-cycle scores from JpegDecoder.JpegDecoderHelper: probability and likelihood over all
     * selected cycles, and weight only over cycles whose method is enabled. No selected cycles
     * yields Prediction.FACTORY.empty().
     */
    @NotNull
    public final Prediction predict(@NotNull Moment actualDate) {
        Intrinsics.checkNotNullParameter(actualDate, "actualDate");
        recalculateIfNeeded$default(this, false, 1, null);
        double date = actualDate.getSeconds();
        // The same window as getCycleFor, but here recalculateIfNeeded has already refreshed the
        // cache.
        List<BiologicalCycle> relevantCycles = this.findCycles(date, this.getAverageCycleLength(date).sigmaInterval(Horizon.Sigma.getSeconds()).getMax());
        if(relevantCycles.isEmpty()) {
            this.logger.verbose("predict: no valid cycles found for " + actualDate);
            return Prediction.FACTORY.empty();
        } else {
            PredictionMethod predictionMethod = PredictionMethod.Unknown;
            double probabilityResult = 0.0D;

            for(BiologicalCycle cycle : relevantCycles) {
                probabilityResult += JpegDecoder.JpegDecoderHelper.probability$default(cycle, date, 0.0D, 2, null);
            }

            double totalWeight = 0.0D;

            // The reported method is the last enabled cycle whose weight is at least the running
            // total before it. Example: weights 0.2 then 0.3 pick the second cycle's method, while
            // 0.2 then 0.1 keep the first. With no enabled cycle it stays Unknown.
            for(BiologicalCycle cycle : relevantCycles) {
                if(!this.getEnabledFeatures().contains(cycle.getPredictionMethod())) {
                    continue;
                }

                double cycleWeight = JpegDecoder.JpegDecoderHelper.weight$default(cycle, date, 0.0D, 0.0D, 6, null);
                if(cycleWeight >= totalWeight) {
                    predictionMethod = cycle.getPredictionMethod();
                }

                totalWeight += cycleWeight;
            }

            double totalLikelihood = 0.0D;

            for(BiologicalCycle cycle : relevantCycles) {
                totalLikelihood += JpegDecoder.JpegDecoderHelper.likelihood$default(cycle, date, 0.0D, 0.0D, 6, null);
            }

            // Independent of the selected cycles; it uses only the pregnancy set and the latest
            // menstruation.
            double pregnancyProbability = this.pregnancyAdjustment(date);
            Boolean debug = Defaults.defaultFlag;
            // The debug log describes only the first selected cycle, and it prints the ovulation
            // date for both the weight and the likelihood rows.
            if(debug) {
                BiologicalCycle currentCycle = CollectionsKt.first(relevantCycles);
                String dateStr = actualDate.toString();
                String cycleActualStart = Moment.companion.fromSeconds(currentCycle.getMenstruation().getStart().getMean()).toString();
                String cycleOvulation = Moment.companion.fromSeconds(currentCycle.getOvulation().getMean()).toString();
                this.logger.verbose("Cycles: " + relevantCycles.size());
                this.logger.verbose(dateStr + ":\n     m: " + cycleActualStart + " -> " + probabilityResult + "\n     o: " + cycleOvulation + " -> " + totalWeight + " \n     f: " + cycleOvulation + " -> " + totalLikelihood);
            }

            return new Prediction(probabilityResult, totalWeight, totalLikelihood, pregnancyProbability, predictionMethod);
        }
    }

    /**
     * Rebuilds and stores cycles when the dirty flag is set or ignoreDirtyFlag is true, and
     * returns whether a rebuild ran.
     */
    public final boolean recalculateIfNeeded(boolean ignoreDirtyFlag) {
        if(!this.needsRecalculation && !ignoreDirtyFlag) {
            return false;
        } else {
            this.needsRecalculation = false;
            this.cycles = this.recalculateCycles();
            return true;
        }
    }

    /**
     * Bit 1 of the mask forces ignoreDirtyFlag to false.
     */
    public static boolean recalculateIfNeeded$default(CyclePredictor var0, boolean var1, int var2, Object var3) {
        if((var2 & 1) != 0) {
            var1 = false;
        }

        return var0.recalculateIfNeeded(var1);
    }

    /**
     * Only sets the flag; the rebuild waits for the next recalculateIfNeeded, so several setter
     * calls cost one rebuild.
     */
    public final void markDirty() {
        this.needsRecalculation = true;
    }

    /**
     * Routes a set to the setter for its type, and each setter checks the type again. Unsupported
     * types are logged at info level and otherwise ignored.
     */
    public final void addMeasurement(@NotNull MeasurementSet measurements) {
        Intrinsics.checkNotNullParameter(measurements, "measurements");
        switch(measurements.getType()) {
        case MenstrualFlow:
            this.setMenstrualFlow(measurements);
            break;
        case Fsh:
            this.setFshMeasurements(measurements);
            break;
        case Lh:
            this.setLhMeasurements(measurements);
            break;
        case PdG:
            this.setPdgMeasurements(measurements);
            break;
        case Pregnancy:
            this.setPregnancy(measurements);
            break;
        case SexualActivity:
            this.setSexualActivity(measurements);
            break;
        default:
            this.logger.info((new StringBuilder()).append("Unsupported measurement type used: ").append(measurements.getType()).toString());
        }

    }

    /**
     * Stores an FSH set and, when FshFeature is enabled, recomputes both FSH feature lists. With
     * FshFeature disabled it returns after storing and does not mark the predictor dirty. Each
     * search replaces its list before its error, if any, is thrown, and markDirty runs only when
     * neither search reported an error.
     */
    public final void setFshMeasurements(@NotNull MeasurementSet measurements) {
        Intrinsics.checkNotNullParameter(measurements, "measurements");
        if(measurements.getType() != MeasurementType.Fsh) {
            throw new InvalidMeasurementTypeException(MeasurementType.Fsh, measurements.getType());
        } else {
            this.fshMeasurements = measurements;
            if(!this.enabledFeatures.contains(PredictionMethod.FshFeature)) {
                return;
            }

            Result<List<PhysicalValue>> result = this.findFshFeatures(measurements);
            this.fshFeatures = result.value();
            this.logger.warn("Found " + result.value().size() + " FSHFeatures");
            if(result.error() != null) {
                throw result.error();
            } else {
                result = this.findFshSlopeFeatures(measurements);
                this.fshSecondaryFeatures = result.value();
                this.logger.warn("Found " + result.value().size() + " FSHFeatures2");
                if(result.error() != null) {
                    throw result.error();
                }
            }

            this.markDirty();
        }
    }

    /**
     * Stores an LH set, recomputes peaks when LhPeak is enabled, and recomputes rises plus rise
     * slopes when LhRise is enabled. Each search replaces its list before its error, if any, is
     * thrown, and markDirty runs only when no error was thrown. The set is stored first, so
     * findLhPeakDays and findLhRiseDays read it even after an error.
     */
    public final void setLhMeasurements(@NotNull MeasurementSet measurements) {
        Intrinsics.checkNotNullParameter(measurements, "measurements");
        if(measurements.getType() != MeasurementType.Lh) {
            throw new InvalidMeasurementTypeException(MeasurementType.Lh, measurements.getType());
        } else {
            this.lhMeasurements = measurements;
            if(this.enabledFeatures.contains(PredictionMethod.LhPeak)) {
                Result<List<PhysicalValue>> result = this.findLhPeaks(measurements);
                this.lhPeaks = result.value();
                this.logger.warn("Found " + result.value().size() + " lhPeaks");
                if(result.error() != null) {
                    throw result.error();
                }
            }

            if(this.enabledFeatures.contains(PredictionMethod.LhRise)) {
                Result<List<PhysicalValue>> result = this.findLhRises(measurements);
                this.lhRises = result.value();
                this.logger.warn("Found " + result.value().size() + " lhRises");
                if(result.error() != null) {
                    throw result.error();
                } else {
                    result = this.findLhRiseSlopes(measurements);
                    this.lhRiseSlopes = result.value();
                    this.logger.warn("Found " + result.value().size() + " lhRises2");
                    if(result.error() != null) {
                        throw result.error();
                    }
                }
            }

            this.markDirty();
        }
    }

    /**
     * Returns the learned average from setMenstrualFlow when present; otherwise it returns
     * BiologicalCycle's default for the age in days at the current time, or for a null age when
     * there is no birth date.
     */
    @NotNull
    public final PhysicalValue getAverageCycleLength(@Nullable Double currentDate) {
        PhysicalValue var10000 = this.averageCycleLength;
        return var10000 == null?BiologicalCycle.Companion.defaultFor(daysSinceBirth$default(this, 0.0D, 1, null)):var10000;
    }

    /**
     * Bit 1 of the mask passes null as currentDate.
     */
    public static PhysicalValue getAverageCycleLength$default(CyclePredictor var0, Double var1, int var2, Object var3) {
        if((var2 & 1) != 0) {
            var1 = null;
        }

        return var0.getAverageCycleLength(var1);
    }

    /**
     * Selects up to two cycles around date, then widens the result when date lies outside them.
     * Without maxGap it takes the latest cycle starting at or before date and the first starting
     * after it. With maxGap it takes the two earliest cycles whose earliest-date mean lies within
     * maxGap of date. If date precedes the sigma interval of the earliest pick's start, or follows
     * that of the latest pick's central date, the result becomes a predecessor-and-cycle or
     * cycle-and-successor pair.
     */
    @NotNull
    public final List<BiologicalCycle> findCycles(double date, @Nullable Double maxGap) {
        List<BiologicalCycle> resultCycles;
        if(maxGap == null) {
            List<BiologicalCycle> sortedCycles = CollectionsKt.sortedWith(this.cycles, new CycleDateOrderComparator());
            ListIterator<BiologicalCycle> var50 = sortedCycles.listIterator(sortedCycles.size());
            BiologicalCycle beforeCycle = null;

            // Walking backwards over the sorted list makes the first hit the latest cycle at or
            // before date.
            while(var50.hasPrevious()) {
                BiologicalCycle it = var50.previous();
                if(it.getEarliestDate().getMean() <= date) {
                    beforeCycle = it;
                    break;
                }
            }

            BiologicalCycle afterCycle = null;

            for(BiologicalCycle it : sortedCycles) {
                if(it.getEarliestDate().getMean() > date) {
                    afterCycle = it;
                    break;
                }
            }

            // Example: earliest dates 10, 38 and 66 with date 40 give the 38 and 66 cycles; date 5
            // gives only the 10 cycle before the widening below.
            resultCycles = CollectionsKt.listOfNotNull(beforeCycle, afterCycle);
        } else {
            Collection<BiologicalCycle> nearbyCycles = new ArrayList<>();

            for(BiologicalCycle it : this.cycles) {
                // The comparison is strict, so a cycle exactly maxGap away is left out; sorting
                // then keeps the two with the earliest dates.
                if(Math.abs(it.getEarliestDate().getMean() - date) < maxGap.doubleValue()) {
                    nearbyCycles.add(it);
                }
            }

            resultCycles = CollectionsKt.take(CollectionsKt.sortedWith(nearbyCycles, new CycleDateComparator()), 2);
        }

        PhysicalValue cycleLength = getAverageCycleLength$default(this, null, 1, null);
        BiologicalCycle earliestResult = CollectionsKt.firstOrNull(resultCycles);
        // With no pick, the first cached cycle in list order is used for the check.
        if(earliestResult == null) {
            earliestResult = CollectionsKt.firstOrNull(this.cycles);
        }

        // the date lies before the first known cycle: add the one before it
        if(earliestResult != null && date < PhysicalValue.sigmaInterval$default(earliestResult.getStart(), 0.0D, 1, null).getMin()) {
            // withDurationShift(cycleLength) supplies the cycle before earliestResult. The
            // later-date check below then runs on this two-cycle list.
            resultCycles = CollectionsKt.listOf(earliestResult.withDurationShift(cycleLength), earliestResult);
        }

        // With no pick, the last cached cycle in list order is used.
        BiologicalCycle latestResult = CollectionsKt.lastOrNull(resultCycles);
        if(latestResult == null) {
            latestResult = CollectionsKt.lastOrNull(this.cycles);
        }

        // the date lies after the last known cycle: add the one after it
        return latestResult != null && date > PhysicalValue.sigmaInterval$default(latestResult.getCentralDate(), 0.0D, 1, null).getMax() ? CollectionsKt.listOf(latestResult, latestResult.withDuration(cycleLength)) : resultCycles;
    }

    public final List<BiologicalCycle> getCycles() {
        return this.cycles;
    }

    public final List<PhysicalValue> getFshFeatures() {
        return this.fshFeatures;
    }

    public final List<PhysicalValue> getFshSecondaryFeatures() {
        return this.fshSecondaryFeatures;
    }

    @Nullable
    public final MeasurementSet getFshMeasurements() {
        return this.fshMeasurements;
    }

    @Nullable
    public final MeasurementSet getLhMeasurements() {
        return this.lhMeasurements;
    }

    @NotNull
    public final List<PhysicalValue> getLhPeaks() {
        return this.lhPeaks;
    }

    @NotNull
    public final List<PhysicalValue> getLhRises() {
        return this.lhRises;
    }

    @NotNull
    public final List<PhysicalValue> getLhRiseSlopes() {
        return this.lhRiseSlopes;
    }

    @NotNull
    public final Logger getLogger() {
        return this.logger;
    }

    static {
        // menstruationLength, defaultSpread and the four feature offsets all come from the same
        // durationDefault call, so they share one value.
        menstruationLength = Interpolation.durationDefault(0.0D, 3.0D, 0.0D, 5, null);
        defaultSpread = Interpolation.durationDefault(0.0D, 3.0D, 0.0D, 5, null);
        // A plain multiplier of menstruationLength used to shift starts in setMenstrualFlow.
        menstruationLead = 3.0D;
        fshOffset = Interpolation.durationDefault(0.0D, 3.0D, 0.0D, 5, null);
        lhPeakOffset = Interpolation.durationDefault(0.0D, 3.0D, 0.0D, 5, null);
        lhRiseOffset = Interpolation.durationDefault(0.0D, 3.0D, 0.0D, 5, null);
        Interpolation.durationDefault(1.64D, 0.0D, 0.0D, 6, null);
        // Compared directly with PdG value means; it is not a duration.
        pdgThreshold = 12.5D;
        pdgOffset = Interpolation.durationDefault(0.0D, 3.0D, 0.0D, 5, null);
        pdgPeakWindow = Interpolation.durationDefault(9.0D, 0.0D, 0.0D, 6, null);
        // Mean from durationDefault(266) and spread from durationDefault(3); pregnancyAdjustment
        // reads only the mean.
        pregnancyWindow = PhysicalValue.FACTORY.of(Interpolation.durationDefault(266.0D, 0.0D, 0.0D, 6, null), Interpolation.durationDefault(3.0D, 0.0D, 0.0D, 6, null));
    }

    /**
     * Numeric helpers over measurement slices: endpoint, pairwise-median and least-squares slopes
     * of value mean against time in seconds. The access$ methods let CyclePredictor call the
     * private helpers, and the getters forward to the outer static constants.
     */
    public static final class SliceStats {
        private SliceStats() {
        }

        public SliceStats(DefaultConstructorMarker marker) {
            this();
        }

        public static final double access$computeEndpointSlope(CyclePredictor.SliceStats stats, Measurement[] slice) {
            return stats.computeEndpointSlope(slice);
        }

        public static final double access$computeMedianSlope3(CyclePredictor.SliceStats stats, Measurement[] slice, Logger logger) {
            return stats.computeMedianSlope3(slice, logger);
        }

        public static final double access$computeMedianSlope5(CyclePredictor.SliceStats stats, Measurement[] slice, Logger logger) {
            return stats.computeMedianSlope5(slice, logger);
        }

        /**
         * Bit 2 of the mask substitutes the default logger.
         */
        public static Regression linearRegression$default(CyclePredictor.SliceStats var0, Measurement[] var1, Logger var2, int var3, Object var4) {
            if((var3 & 2) != 0) {
                var2 = Logger.companion.getDefaultLogger();
            }

            return var0.linearRegression(var1, var2);
        }

        /**
         * Slope between the first and last measurement only, ignoring those in between. Example:
         * values 10 and 40 at 0 and 100 seconds give 0.3.
         */
        private final double computeEndpointSlope(Measurement[] slice) {
            // Fewer than two measurements give NaN, which fails every comparison in findLhPeaks.
            if(slice.length < 2) {
                return Double.NaN;
            } else {
                Measurement first = ArraysKt.first(slice);
                Measurement last = ArraysKt.last(slice);
                return (last.getValue().getMean() - first.getValue().getMean()) / (last.getMoment().getSeconds() - first.getMoment().getSeconds());
            }
        }

        /**
         * Median of the three pairwise slopes among the first three measurements; a slice shorter
         * than three throws ArrayIndexOutOfBoundsException. Example: slopes 0.1, 0.5, 0.3 sort to
         * 0.1, 0.3, 0.5 and give 0.3.
         */
        private final double computeMedianSlope3(Measurement[] slice, Logger logger) {
            double median = CollectionsKt.sorted(CollectionsKt.listOf(this.pairSlope(slice[0], slice[1]), this.pairSlope(slice[0], slice[2]), this.pairSlope(slice[1], slice[2]))).get(1).doubleValue();
            logger.verbose("medianSlope3: " + median);
            return median;
        }

        /**
         * Median of all ten pairwise slopes among the first five measurements; later elements are
         * ignored, and a shorter slice throws ArrayIndexOutOfBoundsException.
         */
        private final double computeMedianSlope5(Measurement[] slice, Logger logger) {
            List<Double> slopes = CollectionsKt.sorted(CollectionsKt.listOf(this.pairSlope(slice[0], slice[1]), this.pairSlope(slice[0], slice[2]), this.pairSlope(slice[0], slice[3]),
                    this.pairSlope(slice[0], slice[4]), this.pairSlope(slice[1], slice[2]), this.pairSlope(slice[1], slice[3]), this.pairSlope(slice[1], slice[4]), this.pairSlope(slice[2], slice[3]),
                    this.pairSlope(slice[2], slice[4]), this.pairSlope(slice[3], slice[4])));
            // Ten slopes are an even count, so the median averages the fifth and sixth sorted
            // values (indices 4 and 5).
            double median = (slopes.get(4).doubleValue() + slopes.get(5).doubleValue()) / 2.0D;
            logger.verbose("medianSlope5: " + median);
            return median;
        }

        /**
         * Swapping a and b leaves the result unchanged because both differences flip sign; equal
         * moments divide by zero and give an infinite or NaN slope.
         */
        private final double pairSlope(Measurement a, Measurement b) {
            return (a.getValue().getMean() - b.getValue().getMean()) / (a.getMoment().getSeconds() - b.getMoment().getSeconds());
        }

        // least-squares fit of value over time; returns slope and coefficient of determination
        @NotNull
        public final Regression linearRegression(@NotNull Measurement[] slice, @NotNull Logger logger) {
            Intrinsics.checkNotNullParameter(slice, "slice");
            Intrinsics.checkNotNullParameter(logger, "logger");
            double sumProducts = 0.0D;
            double sumTimes = 0.0D;
            for(Measurement it : slice) {
                sumTimes += it.getMoment().getSeconds();
            }

            double sumValues = 0.0D;
            for(Measurement it : slice) {
                sumValues += it.getValue().getMean();
            }

            // An empty slice gives a count of 0 and NaN means, so the slope and r squared become
            // NaN.
            double count = slice.length;
            double meanTime = sumTimes / count;
            double meanValue = sumValues / count;
            double sumTimeSquares = 0.0D;
            double sumValueSquares = 0.0D;
            for(Measurement it : slice) {
                double timeDelta = it.getMoment().getSeconds() - meanTime;
                double valueDelta = it.getValue().getMean() - meanValue;
                sumProducts += timeDelta * valueDelta;
                sumTimeSquares += timeDelta * timeDelta;
                sumValueSquares += valueDelta * valueDelta;
            }

            // slope = Sxy / Sxx and r squared = Sxy² / (Sxx · Syy). Constant values make both Sxy
            // and Syy zero, so r squared is NaN and fails the r squared > 0.5 test in
            // findFshFeatures.
            double slope = sumProducts / sumTimeSquares;
            double correlation = sumProducts / Math.sqrt(sumTimeSquares * sumValueSquares);
            double rSquared = correlation * correlation;
            logger.verbose("b: " + slope + ", r2: " + rSquared + " b(day): " + 86400.0D * slope);
            return new Regression(slope, rSquared);
        }

        /**
         * Instance forwarders to the outer class's static values.
         */
        public final double getMenstruationLength() {
            return CyclePredictor.getMenstruationLength();
        }

        public final double getPdgThreshold() {
            return CyclePredictor.getPdgThreshold();
        }

        public final double getDefaultSpread() {
            return CyclePredictor.getDefaultSpread();
        }
    }
}
