// Stand-in data: a small made-up list of places around lat 39.90, lng 116.40 (a few km across).
// It replaces the map vendor's place database; the stub server's reverse geocoding and the
// PoiSearch stand-in (com.amap.api.services.poisearch.PoiSearch) both read it.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    public static class Place {
        public final String name, address;
        public final double lat, lng;

        public Place(String name, String address, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public static final List<Place> ALL;

    static {
        List<Place> l = new ArrayList<>();
        // within 200 m of (39.9000, 116.4000)
        l.add(new Place("Park East Gate", "12 Example Road", 39.9004, 116.4003));
        l.add(new Place("Corner Bakery", "3 Sample Street", 39.9010, 116.3995));
        l.add(new Place("Green Pharmacy", "7 Example Road", 39.9002, 116.3982));
        l.add(new Place("City Library", "88 Demo Avenue", 39.8988, 116.4012));
        // a few hundred metres out
        l.add(new Place("Riverside School", "20 River Lane", 39.9030, 116.4040));
        l.add(new Place("Old Post Office", "45 Sample Street", 39.8965, 116.3960));
        l.add(new Place("South Bus Station", "2 Station Square", 39.8940, 116.4010));
        l.add(new Place("Lake Garden", "9 Lake Road", 39.9060, 116.3940));
        // one to a few km out
        l.add(new Place("North Market", "101 Market Street", 39.9120, 116.4020));
        l.add(new Place("West Hospital", "66 Health Road", 39.9010, 116.3820));
        l.add(new Place("East Stadium", "1 Sports Avenue", 39.8990, 116.4210));
        l.add(new Place("Museum of Clocks", "18 Demo Avenue", 39.8870, 116.3990));
        l.add(new Place("Hill Temple", "5 Hill Path", 39.9200, 116.3850));
        l.add(new Place("Science Park", "300 Tech Road", 39.9180, 116.4250));
        l.add(new Place("Railway Station", "1 Railway Square", 39.8800, 116.4200));
        l.add(new Place("Canal Bridge", "40 Canal Street", 39.8850, 116.3750));
        l.add(new Place("Zoo Main Gate", "77 Animal Road", 39.9280, 116.4050));
        l.add(new Place("Harbour Mall", "150 Shopping Street", 39.8720, 116.4100));
        l.add(new Place("University Gate", "8 College Road", 39.9250, 116.3650));
        l.add(new Place("Airport Express Stop", "3 Airport Road", 39.9100, 116.4450));
        ALL = Collections.unmodifiableList(l);
    }

    /** Great-circle distance in meters (haversine, mean earth radius). */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Places() {
    }
}
