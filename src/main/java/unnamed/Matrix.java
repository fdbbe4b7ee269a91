package unnamed;

public class Matrix
{
	public int rows;
	public int cols;
	public double data[][];

	public Matrix(int rows, int cols)
	{
		this.rows = rows;
		this.cols = cols;
		data = new double[this.rows][this.cols];
		for( int r=0; r<rows; r++ )
		{
			for( int c=0; c<cols; c++ )
			{
				data[r][c] = 0;
			}
		}
	}

	// Gauss-Jordan elimination on the matrix augmented with the identity
	public Matrix inverse()
	{
		int index;
		int n = data.length;
		double[][] a = new double[n + 1][2 * n + 2];

		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				a[i + 1][j + 1] = data[i][j];
			}
		}

		index = 0;
		for (int i = 1; i <= n; i++)
		{
			for (int j = 1; j <= n; j++)
			{
				a[i][j + n] = index;
			}

			a[i][n + i] = 1;
		}

		for (int i = 1; i <= n; i++)
		{
			double element = a[i][i];

			if (element == 0)
			{
				break;
			}

			for (int j = 1; j <= 2 * n; j++)
			{
				a[i][j] = a[i][j] / element;
			}

			for (int j = 1; j <= n; j++)
			{
				if (j - i != 0)
				{
					double rate = a[j][i];

					for (int jj = 1; jj <= 2 * n; jj++)
					{
						a[j][jj] = a[j][jj] - (rate * a[i][jj]);
					}
				}
			}
		}

		Matrix m = new Matrix(rows, cols);

		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < cols; j++)
			{
				m.data[i][j] = a[i + 1][j + 1 + n];
			}
		}
		return m;
	}

	public void set(int r, int c, double value)
	{
		this.data[r][c] = value;
	}

	public double get(int r, int c)
	{
		return this.data[r][c];
	}

	public Matrix multiply(Matrix m)
	{
		Matrix result = new Matrix(this.rows, m.cols);
		for( int r=0; r<result.rows; r++ )
		{
			for( int c=0; c<result.cols; c++ )
			{
				for( int i=0; i<this.cols; i++ )
				{
					result.data[r][c] += this.data[r][i] * m.data[i][c];
				}
			}
		}
		return result;
	}

	public Matrix transpose()
	{
		Matrix result = new Matrix(this.cols, this.rows);
		for( int r=0; r<this.rows; r++ )
		{
			for( int c=0; c<this.cols; c++ )
			{
				result.data[c][r] = this.data[r][c];
			}
		}
		return result;
	}
}
