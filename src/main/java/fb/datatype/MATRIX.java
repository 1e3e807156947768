package fb.datatype;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An internal class used to store matrix data.
 *
 */

public class MATRIX extends ANY
{
  /**
   * Shared zero-size array used as the first value. adjustSize replaces it as soon as a nonzero
   * size is asked for, so nothing is ever written into it.
   */
  private static final float[][] EMPTY_MATRIX = new float[0][0];

  /**
   * The matrix data.
   */
  public float[][] value = EMPTY_MATRIX;

  /**
   * The maximum number of rows of a matrix.
   */
  public static final int MAX_ROWS = 255;

  /**
   * The maximum number of columns of a matrix.
   */
  public static final int MAX_COLS = 255;

  /**
   * Creates a matrix with no rows or columns.
   */
  public MATRIX()
  {
  }

  /**
   * Creates a matrix with the given sizes.
   */
  public MATRIX(int m, int n)
  {
    adjustSize(m, n);

    for (int i = 0; i < value.length; i++)
      for (int j = 0; j < value[0].length; j++)
        value[i][j] = 0;
  }

  public void copyValue(ANY v)
    throws NullPointerException, ClassCastException
  {
    MATRIX mv = (MATRIX)v;
    int newrows = mv.getRowCount();
    int newcols = mv.getColumnCount();

    // The array is reused when the shapes already match, so copying between matrices of equal size
    // allocates nothing.
    if (getRowCount() != newrows || getColumnCount() != newcols)
      value = new float[newrows][newcols];

    for (int i = 0; i < newrows; i++)
      for (int j = 0; j < newcols; j++)
        value[i][j] = mv.value[i][j];
  }

  public void decodeLV(InputStream s) throws IOException
  {
    // Row and column counts are one byte each, matching encodeLV. adjustSize then provides the
    // array that the loop fills completely.
    int m = s.read() & 0xFF;
    int n = s.read() & 0xFF;
    adjustSize(m, n);

    for (int i = 0; i < value.length; i++)
      for (int j = 0; j < value[0].length; j++)
        value[i][j] = Float.intBitsToFloat(ASN1.decodeInt(s));
  }

  /**
   * Stores into C the difference A - B.
   */
  public static void diff(MATRIX a, MATRIX b, MATRIX c)
    throws FBDataTypeException
  {
    if (a == null || b == null || c == null)
      throw ANY.NULL_OBJECT;

    // Both operands must have the same shape, and the error carries the length from b.
    int rows = b.getRowCount();
    int cols = b.getColumnCount();

    if (rows != a.getRowCount())
      throw FBDataTypeException.arrayLengthError(rows);
    if (cols != a.getColumnCount())
      throw FBDataTypeException.arrayLengthError(cols);

    // c gets a's values first and b is subtracted afterwards. So c may be a, but if c is b the
    // result is all zeros.
    c.copyFrom(a);
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        c.value[i][j] -= b.value[i][j];
  }

  public void encodeLV(OutputStream s) throws IOException
  {
    int rows = getRowCount();
    int cols = getColumnCount();
    // One byte each for rows and columns, which fit because adjustSize keeps both at most 255.
    // Each element is written as its raw float bit pattern.
    s.write(rows);
    s.write(cols);

    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        ASN1.encodeInt(Float.floatToIntBits(value[i][j]), s);
  }

  public boolean equals(Object v)
  {
    if (v == this)
      return true;

    if (!(v instanceof MATRIX))
      return false;

    // Exact comparison: a tolerance of zero.
    return equals((MATRIX)v, 0.0f);
  }

  public int getTagNumber()
  {
    return 23;
  }

  /**
   * Resizes the matrix to the given size, and sets its elements to zero.
   */
  public void initialize(int m, int n)
  {
    adjustSize(m, n);
    int rows = getRowCount();
    int cols = getColumnCount();
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        value[i][j] = 0.0F; 
  }

  /**
   * Dot product of row i of a and column j of b. Each product is formed in float, and only the
   * running sum is kept in double. i and j are not range-checked.
   */
  public static float innerprod(MATRIX a, MATRIX b, int i, int j)
    throws FBDataTypeException
  {
    if (a == null || b == null)
      throw ANY.NULL_OBJECT;

    int n = b.getRowCount();
    if (n != a.getColumnCount())
      throw FBDataTypeException.arrayLengthError(n);

    double ans = 0.0;
    for (int k = 0; k < n; k++)
      ans += (double)(a.value[i][k] * b.value[k][j]);

    return (float)ans;
  }

  /**
   * Multiplies A * B and stores the result in C.  The matrix C is 
   * automatically resized.
   */
  public static void product(MATRIX a, MATRIX b, MATRIX c)
    throws FBDataTypeException
  {
    if (a == null || b == null || c == null)
      throw ANY.NULL_OBJECT;

    int arows = a.getRowCount();
    int acols = a.getColumnCount();
    int brows = b.getRowCount();
    int bcols = b.getColumnCount();

    if (acols != brows)
      throw FBDataTypeException.arrayLengthError(brows);

    // c is resized and zeroed before a and b are read, so c must be a different object from both.
    c.initialize(arows, bcols);

    for (int i = 0; i < arows; i++)
      for (int j = 0; j < bcols; j++)
        c.value[i][j] = innerprod(a, b, i, j);
  }

  /**
   * Stores into C the sum A + B.
   */
  public static void sum(MATRIX a, MATRIX b, MATRIX c)
    throws FBDataTypeException
  {
    if (a == null || b == null || c == null)
      throw ANY.NULL_OBJECT;

    int arows = a.getRowCount();
    int acols = a.getColumnCount();
    int brows = b.getRowCount();
    int bcols = b.getColumnCount();

    // Both operands must have the same shape, and the error carries the length from b.
    if (arows != brows)
      throw FBDataTypeException.arrayLengthError(brows);
    if (acols != bcols)
      throw FBDataTypeException.arrayLengthError(bcols);

    // c gets a's values first and b is added afterwards, so c may be the same object as a.
    c.copyFrom(a);
    for (int i = 0; i < arows; i++)
      for (int j = 0; j < acols; j++)
        c.value[i][j] += b.value[i][j];
  }

  public String toString()
  {
    StringBuffer s = new StringBuffer(128);

    s.append('[');
    int len = 0;
    int rows = getRowCount();
    int cols = getColumnCount();

    for (int i = 0; i < rows; i++)
    {
      s.append('[');
      for (int j = 0; j < cols; j++)
        s.append(value[i][j]).append(',');
      len = s.length();
      // replace the trailing ',' with a ']'
      s.replace(len - 1, len, "]");
      s.append(','); 
    }

    // len points at the comma after the last row, and that comma becomes the closing bracket. For
    // a 1x2 matrix of 1 and 2, "[[1.0,2.0]," becomes "[[1.0,2.0]]". With no rows the result is
    // "[]".
    if (rows == 0)
      s.append(']');
    else
      s.replace(len, len + 1, "]");

    return s.toString();
  }

  public ANY copy()
  {
    int rows = getRowCount();
    int cols = getColumnCount();
    MATRIX ans = new MATRIX(rows, cols);
  
    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        ans.value[i][j] = value[i][j];

    return ans;
  }

  public int hashCode()
  {
    // Sum of the element bit patterns, wrapping on overflow. Element order does not affect it.
    int hash = 0;
    int rows = getRowCount();
    int cols = getColumnCount();

    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        hash += Float.floatToIntBits(value[i][j]);

    return hash;
  }

  public int getRowCount()
  {
    return value.length;
  }

  public int getColumnCount()
  {
    // All rows share one length, so the first row gives the column count. With no rows it is 0.
    return (value.length == 0) ? 0 : value[0].length;
  }

  /**
   * Returns true if both matrices are equal within the given tolerance.
   */
  public boolean equals(MATRIX vm, float tol)
  {
    if (vm == this)
      return true;

    int rows = getRowCount();
    int cols = getColumnCount();

    if (vm == null)
      return false;

    if (vm.getRowCount() != rows)
      return false;

    if (vm.getColumnCount() != cols)
      return false;

    for (int i = 0; i < rows; i++)
      for (int j = 0; j < cols; j++)
        if (Math.abs(vm.value[i][j] - this.value[i][j]) > tol)
          return false;

    return true;
  }

  /**
   * Adjusts the matrix data to the given sizes.
   * Neither dimension can exceed MAX_ROWS and MAX_COLS.
   */
  public void adjustSize(int m, int n)
  {
    // Example: adjustSize(300, -2) clamps to 255 and 0. The zero column count then forces rows to
    // 0 too, so a matrix never has rows without columns. When the size is unchanged, the old
    // contents are kept and not cleared.
    int m1 = Math.max(0, Math.min(MAX_ROWS, m));
    int n1 = Math.max(0, Math.min(MAX_COLS, n));

    if (m1 == 0)
      n1 = 0;
    if (n1 == 0)
      m1 = 0;

    int rows = getRowCount();
    int cols = getColumnCount();

    if (rows != m1 || cols != n1)
      value = new float[m1][n1];
  }

  public int parseFrom(String s, int start) throws FBDataTypeException
  {
    if (s == null)
      throw ANY.NULL_OBJECT;

    int rows = getRowCount();
    int cols = getColumnCount();

    // Text is parsed into the current shape, so the matrix must be sized first. Parsing never
    // resizes it.
    ARRAY a = new ARRAY(new ARRAY(new REAL(), cols), rows);

    int end = a.parseFrom(s, start);

    for (int i = 0; i < rows; i++)
    {
      ARRAY row = (ARRAY)a.value[i];

      for (int j = 0; j < cols; j++)
        value[i][j] = ((REAL)row.value[j]).value;
    }

    return end;
  }

  public void initialize(String s) throws FBDataTypeException
  {
    // The whole string must be consumed, so trailing text is rejected.
    if (parseFrom(s, 0) != s.length())
      throw FBDataTypeException.invalidObject(s);
  }

  public int getTagClass()
  {
    return ASN1.APPLICATION + ASN1.CONSTRUCTED;
  }

  /**
   * Stores the inverse of A in B.  TEMP is a temporary space that this method
   * uses.
   */
  public static void inverse(MATRIX a, MATRIX b, MATRIX temp)
    throws FBDataTypeException
  {
    if (a == null || b == null || temp == null)
      throw ANY.NULL_OBJECT;

    int m = a.getRowCount();
    int acols = a.getColumnCount();

    // Only square matrices can be inverted.
    if (m != a.getColumnCount())
      throw FBDataTypeException.arrayLengthError(acols);

    // Gauss-Jordan elimination. temp starts as a copy of a, and b starts as the identity. Every
    // row operation is applied to both, so when temp reaches the identity, b holds the inverse. a
    // itself is only read.
    temp.copyFrom(a);
    b.initialize(m, m);

    for (int j = 0; j < m; j++)
      b.value[j][j] = 1.0f;

    float pivot = 0.0f;
    double pivot1 = 0.0;
    double pivot2 = 0.0;

    for (int i = 0; i < m; i++)
    {
      // divide row i by the pivot value
      pivot = temp.value[i][i];
      // on a zero pivot, swap in a later row that has a nonzero entry in column i
      for (int k = i + 1; pivot == 0.0 && k < m; k++)
        if (temp.value[k][i] != 0.0)
        {
          // Rows are swapped by exchanging array references, in temp and b together so they stay
          // aligned.
          float[] row = temp.value[i];
          temp.value[i] = temp.value[k];
          temp.value[k] = row;
          row = b.value[i];
          b.value[i] = b.value[k];
          b.value[k] = row;
          pivot = temp.value[i][i];
        }
      // No row from i downward has a nonzero entry in column i, so there is no inverse.
      if (pivot == 0.0)
        throw new FBDataTypeException("DIVISION_BY_0");

      // The scaling and elimination factors are double, so each update is computed in double and
      // rounded back to float when stored.
      pivot1 = 1.0 / pivot;

      for (int j = 0; j < m; j++)
        temp.value[i][j] *= pivot1;
      for (int j = 0; j < m; j++)
        b.value[i][j] *= pivot1;

      // Subtract row i from the other rows so the entry in column i is zero,
      // for all rows other than i.
      for (int k = 0; k < m; k++)
      {
        if (k == i) continue;

        pivot2 = temp.value[k][i];
        for (int j = 0; j < m; j++)
          temp.value[k][j] -= pivot2 * temp.value[i][j];
        for (int j = 0; j < m; j++)
          b.value[k][j] -= pivot2 * b.value[i][j];
      }
    }
  }
}
