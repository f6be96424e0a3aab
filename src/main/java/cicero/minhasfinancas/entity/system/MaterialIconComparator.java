/*
 * Orders MaterialIcon instances by ascending code, matching equals, which also compares only
 * codes.
 */
package cicero.minhasfinancas.entity.system;

import java.util.Comparator;

class MaterialIconComparator implements Comparator<MaterialIcon> {
    @Override
    public int compare(MaterialIcon icon1, MaterialIcon icon2) {
        return icon1.getCode().compareTo(icon2.getCode());
    }
}
