/*
 * Divides a circle into slices whose boundaries are stored as fixed-point percentages, where
 * filledPie, ten to the power significantDigits, stands for the whole pie. Slices form a doubly
 * linked chain in order; each stores only its end, and its start is the previous slice's end.
 * Moving an end with setEndPercentage, setEndAngle or setPercentage pushes neighbouring slices
 * along when the new end crosses their boundaries. The last slice stays pinned to the full pie,
 * and degree angles are derived from the percentages.
 */
package ie.ralvolin.thepryzmanor.sol.model;

public class Pie {
    protected int filledPie;
    protected int significantDigits;
    public Slice [] slices;

    public Pie(int numSlices, int significantDigits) {
        this.significantDigits = significantDigits;
        // Example: two significant digits give a filledPie of 100, so percentages run 0 to 100;
        // three digits give 1000.
        filledPie = (int)Math.pow(10, significantDigits);

        slices = new Slice[numSlices];
        Slice previous = null;
        for(int i=0; i<numSlices; i++) {
            // Slices start equal in size, with integer truncation. Example: 3 slices over 100 end
            // at 33, 66 and 100.
            int percentage = (int)(filledPie*((float)(i+1)/(float)numSlices));
            slices[i] = new Slice(percentage, null, previous);
            // Each slice links back when built and gets its forward link here, so the last slice's
            // nextSlice stays null.
            if(previous != null) { previous.nextSlice = slices[i]; }
            previous = slices[i];
        }
    }

    public Slice [] getSlices() { return slices; }

    /**
     * Returns the slice whose end angle is closest to the given angle. Ties keep the earlier
     * slice, the last slice's end counts as 360, and an empty pie returns null.
     */
    public Slice getNearest(float angle) {
        Slice nearest = null;
        for(int i=0; i<slices.length; i++) {
            if(nearest == null) {
                nearest = slices[i];
            } else {
                if(Math.abs(slices[i].getEndAngle() - angle) < Math.abs(nearest.getEndAngle() - angle)) {
                    nearest = slices[i];
                }
            }
        }

        return nearest;
    }

    /**
     * Rescales filledPie and every end by a power of ten. Example: going from 2 to 3 digits turns
     * 33 into 330, while going down divides with truncation, so 335 becomes 33. The stored
     * endAngle values are not recomputed here.
     */
    public void setSignificantDigits(int significantDigits) {
        if(significantDigits > this.significantDigits) {
            int difference = (int)Math.pow(10, significantDigits - this.significantDigits);

            filledPie *= difference;
            for(int i=0; i<slices.length; i++) {
                slices[i].endPercentage *= difference;
            }
        } else if(this.significantDigits > significantDigits) {
            int difference = (int)Math.pow(10, this.significantDigits - significantDigits);

            filledPie /= difference;
            for(int i=0; i<slices.length; i++) {
                slices[i].endPercentage /= difference;
            }
        }
        this.significantDigits = significantDigits;
    }

    /**
     * Example: 25 out of a filledPie of 100 gives 90 degrees.
     */
    protected float percentageToAngle(int percentage) {
        return ((float)percentage/(float)filledPie)*360.0f;
    }

    /**
     * Truncates toward zero. Example: 90 degrees with a filledPie of 1000 gives 250.
     */
    protected int angleToPercentage(float angle) {
        return (int)((angle/360.0f)*filledPie);
    }

    public class Slice {
        protected int endPercentage;
        public float endAngle;
        public Slice nextSlice;
        public Slice previousSlice;

        public Slice(int endPercentage, Slice nextSlice, Slice previousSlice) {
            this.nextSlice = nextSlice;
            this.previousSlice = previousSlice;

            this.endPercentage = endPercentage;
            endAngle = Pie.this.percentageToAngle(endPercentage);
        }

        public int getPercentage() {
            // A slice's size is its end minus the previous slice's end, and the first slice starts
            // at 0.
            return endPercentage - (previousSlice == null ? 0 : previousSlice.endPercentage);
        }
        public float getStartAngle() {
            return previousSlice == null ? 0 : previousSlice.getEndAngle();
        }
        public float getEndAngle() {
            // The last slice reports 360 whatever its stored endAngle holds.
            return nextSlice == null ? 360.0f : endAngle;
        }

        /**
         * Returns the end actually applied. The last slice ignores the request and pins to
         * filledPie, and any other slice first clamps the request to between 0 and filledPie.
         */
        public int setEndPercentage(int updatePercentage) {
            if(nextSlice == null) {
                endPercentage = Pie.this.filledPie;
                endAngle = 360.0f;
            } else {
                int startPercentage = previousSlice == null ? 0 : previousSlice.endPercentage;

                if(updatePercentage > Pie.this.filledPie) {
                    updatePercentage = Pie.this.filledPie;
                } else if(updatePercentage < 0) {
                    updatePercentage = 0;
                }

                // Push neighbouring slices along when the new end crosses their boundaries
                if(updatePercentage < startPercentage) {
                    // Dropping below the start makes the previous slice move to the same value,
                    // and this slice takes the end it returns, leaving this slice empty. Example:
                    // with ends 33, 66 and 100, setting the middle slice to 20 moves the first
                    // slice to 20, so the middle slice has size 0.
                    if(previousSlice == null) {
                        endPercentage = 0;
                    } else {
                        endPercentage = previousSlice.setEndPercentage(updatePercentage);
                    }
                } else if(updatePercentage > nextSlice.endPercentage) {
                    // Example: with ends 33, 66 and 100, setting the first slice to 80 moves the
                    // second slice's end to 80, and the first slice then ends at 80 too.
                    endPercentage = nextSlice.setEndPercentage(updatePercentage);
                } else {
                    endPercentage = updatePercentage;
                }

                // The angle is recomputed from the end finally applied, including any value
                // returned by a neighbour.
                endAngle = Pie.this.percentageToAngle(endPercentage);
            }

            return endPercentage;
        }

        public void setEndAngle(float updateAngle) {
            // Degrees are converted with truncation before the move, so a fractional share of a
            // percentage unit is lost.
            setEndPercentage(Pie.this.angleToPercentage(updateAngle));
        }

        public int setPercentage(int percentage) {
            // Converts a size into an absolute end and returns the size that resulted, which
            // clamping can shrink. Example: after a previous end of 33, asking for 90 gives an end
            // of 100 and a size of 67.
            setEndPercentage((previousSlice == null ? 0 : previousSlice.endPercentage) + percentage);
            return getPercentage();
        }

        public boolean isFirstSlice() { return previousSlice == null; }
        public boolean isLastSlice() { return nextSlice == null; }
    }
}
