/*
 * Immutable event carrying an int gender, with value equality so two events with the same gender
 * compare equal.
 */
package app.event;

public final class GenderChangeEvent {
    private final int gender;

    public final int getGender() {
        return this.gender;
    }

    public GenderChangeEvent(int gender) {
        this.gender = gender;
    }

    /**
     * The same instance is equal at once. Otherwise only another GenderChangeEvent with the same
     * gender is equal, and null gives false.
     */
    public boolean equals(Object obj) {
        if (this != obj) {
            return obj instanceof GenderChangeEvent && this.gender == ((GenderChangeEvent) obj).gender;
        }
        return true;
    }

    /**
     * Uses the gender itself as the hash, which stays consistent with equals.
     */
    public int hashCode() {
        return this.gender;
    }

    public String toString() {
        return "GenderChangeEvent(gender=" + this.gender + ")";
    }
}
