/*
 * Enumerates four error correction levels, each with a fixed two-bit code; levelsByBits lists them
 * in code order, 0 to 3.
 */
package app.barcode;

public enum ErrorCorrectionLevel 
{

	  L(1),
	  M(0),
	  Q(3),
	  H(2);
	  
	  private static final ErrorCorrectionLevel[] levelsByBits = { M, L, H, Q };
	  
	  private final int bits;
	  
	  private ErrorCorrectionLevel(int bits)
	  {
	    this.bits = bits;
      }
	  public int getBits()
	  {
	    return this.bits;
      }
}
