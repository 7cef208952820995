/*
 * Holds the subscription settings of the app configuration and lets them cross Android Parcels.
 * writeToParcel writes every field in declaration order, and Creator.createFromParcel reads the
 * values back in that same order to rebuild the object, so the two methods must change together.
 * Most nullable fields are preceded by an int marker, 0 for null and 1 for present, and only a
 * present field writes its value after it. Nested types flatten and restore their own contents,
 * while freetrial goes through writeParcelable and readParcelable instead of a manual marker.
 */
package com.sollario.livesdk.appconfig

import android.os.Parcel
import android.os.Parcelable

import com.sollario.configlib.model.FreeTrial

/**
 * Only some parameters have defaults: resetMeteringAfterDays, resetMeteringOnDayOfMonth,
 * showMeteredAsPremiumLabels, datacaptureform and termsofuse must always be passed, even as null.
 */
data class Subscriptions(val subpage: Subpage? = null,
                         val articlespaywall: Boolean = false,
                         val terms: Terms? = null,
                         val purchasing: Purchasing? = null,
                         val privacy: Privacy? = null,
                         val loginpage: Loginpage? = null,
                         val americandateformat: Boolean? = null,
                         val login: Login? = null,
                         val skiponlaunch: Boolean? = null,
                         val puzzlespaywall: Boolean? = null,
                         val podcastspaywall: Boolean? = null,
                         val videospaywall: Boolean? = null,
                         val freetrial: FreeTrial? = null,
                         val resetMeteringAfterDays: Int?,
                         val resetMeteringOnDayOfMonth: Int?,
                         val showMeteredAsPremiumLabels: Boolean?,
                         val datacaptureform: DataCaptureForm?,
                         val termsofuse: TermsOfUse?,
                         val accesscode: AccessCode? = null,
                         val meterfreearticles: Boolean = false) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Subscriptions> = Creator()
    }

    class Creator : Parcelable.Creator<Subscriptions> {
        override fun createFromParcel(parcel: Parcel): Subscriptions {
            // Arguments are positional and must match the write order exactly. Each conditional
            // reads the marker first and reads a value only if the marker is nonzero. For example,
            // americandateformat = false was written as 1 then 0. The marker 1 selects the else
            // branch, and the next 0 becomes false.
            return Subscriptions(
                if (parcel.readInt() == 0) null else Subpage.createFromParcel(parcel),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Terms.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Purchasing.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Privacy.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Loginpage.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else Login.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readParcelable(Subscriptions::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else DataCaptureForm.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else TermsOfUse.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else AccessCode.createFromParcel(parcel),
                parcel.readInt() != 0
            )
        }

        /**
         * Lets Parcel allocate typed arrays of this class. Slots start null and are filled by
         * createFromParcel.
         */
        override fun newArray(size: Int): Array<Subscriptions?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (subpage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            subpage.writeToParcel(dest, flags)
        }
        // A non-nullable Boolean takes one int with no marker, and the reader turns any nonzero
        // value back into true.
        dest.writeInt(if (articlespaywall) 1 else 0)
        if (terms == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            terms.writeToParcel(dest, flags)
        }
        if (purchasing == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            purchasing.writeToParcel(dest, flags)
        }
        if (privacy == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            privacy.writeToParcel(dest, flags)
        }
        if (loginpage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            loginpage.writeToParcel(dest, flags)
        }
        // A nullable Boolean takes two ints when present, the marker then 1 or 0, but only one int
        // when null. This keeps null distinct from false.
        if (americandateformat == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (americandateformat) 1 else 0)
        }
        if (login == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            login.writeToParcel(dest, flags)
        }
        if (skiponlaunch == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (skiponlaunch) 1 else 0)
        }
        if (puzzlespaywall == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (puzzlespaywall) 1 else 0)
        }
        if (podcastspaywall == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (podcastspaywall) 1 else 0)
        }
        if (videospaywall == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (videospaywall) 1 else 0)
        }
        // writeParcelable records the object's class along with its data, which is why the reader
        // passes a class loader to readParcelable at this position.
        dest.writeParcelable(freetrial, flags)
        if (resetMeteringAfterDays == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // The raw Int follows its marker, so zero and negative values survive unchanged. For
            // example, 30 is written as 1 then 30, and null as a single 0.
            dest.writeInt(resetMeteringAfterDays)
        }
        if (resetMeteringOnDayOfMonth == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(resetMeteringOnDayOfMonth)
        }
        if (showMeteredAsPremiumLabels == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (showMeteredAsPremiumLabels) 1 else 0)
        }
        if (datacaptureform == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            datacaptureform.writeToParcel(dest, flags)
        }
        if (termsofuse == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            termsofuse.writeToParcel(dest, flags)
        }
        if (accesscode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            accesscode.writeToParcel(dest, flags)
        }
        // meterfreearticles is the final value in the stream. Adding a field means appending it to
        // both methods at the same position, or every later read shifts.
        dest.writeInt(if (meterfreearticles) 1 else 0)
    }

    /**
     * Returning 0 reports that the flattened data holds no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
