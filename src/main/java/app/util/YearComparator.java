package app.util;

import java.util.Comparator;

/**
 * Orders years in descending order.
 */
class YearComparator implements Comparator<String>{


    @Override
    public int compare(String o1, String o2) {
        return o2.compareTo(o1);
    }

}
