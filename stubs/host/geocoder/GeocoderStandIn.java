// Stand-in for Android's geocoding service, which cannot be had here and which Robolectric's own
// Geocoder shadow does not answer: a Robolectric shadow (named in robolectric.properties) that
// looks the street up in the table stubs/streets.tsv. The street is the text before the first
// comma of the query; an unknown street gives an empty list.
package geocoder;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String street = locationName.split(",")[0].trim();
        List<Address> found = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/streets.tsv"), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (found.size() < maxResults && cols.length == 3 && cols[0].equalsIgnoreCase(street)) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, cols[0]);
                address.setLatitude(Double.parseDouble(cols[1]));
                address.setLongitude(Double.parseDouble(cols[2]));
                found.add(address);
            }
        }
        return found;
    }
}
