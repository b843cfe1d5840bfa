/*
 * Adapts the toolkit's range optimizer to wireless addresses, starting from either a set of single
 * addresses or a list of address ranges.
 */
package at.draverel.esl.wireless;

import at.draverel.toolkit.Range;
import at.draverel.toolkit.RangeOptimizer;

import java.util.List;
import java.util.Set;

public class AddressRangeOptimizer extends RangeOptimizer<Address> {

  public AddressRangeOptimizer(Set<Address> addresses) {
    super(addresses);
  }

  public AddressRangeOptimizer(List<Range<Address>> ranges) {
    super(ranges);
  }

}
