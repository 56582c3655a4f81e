// Stand-in for the storage controller library: a page write for the controller. The simulated
// controller reads nothing back from a page write, so the message holds nothing.
package autoraidclass.message;

public class SetPageData {

  public void clearPageData() {
  }

  public void setPageNumber(int pageNumber, int pageLength) {
  }

  public void addDataBlock(long index, long mask, long value) {
  }
}
