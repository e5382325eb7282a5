package unnamed;

/**
 * DataSource接口提供了一下数据源的基本操作
 */
public interface DataSource {

	/**
	 * 返回下一条记录的编号并前进
	 */
	public int nextRecordId();

	/**
	 * 重新将这个数据源设为初始化状态
	 */
	public void reset();

	/**
	 * 是否还有更多数据
	 */
	public boolean hasMore();

	/**
	 * 读取数据
	 * 
	 * @exception GameException
	 */
	public byte[] nextRecord() throws GameException;

}
