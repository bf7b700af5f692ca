package com.gardatia.dynamicweb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库连接
 */
public class DBConnection {

    /**
     * 数据源
     */
    private DataSource dataSource;

    /**
     * 数据库连接
     */
    private Connection connection;

    /**
     * 初始化
     *
     * @param dataSource DataSource
     * @param connection 数据库连接
     */
    public DBConnection(DataSource dataSource, Connection connection) {
        this.dataSource = dataSource;
        this.connection = connection;
    }


    //-----------------------------------数据库接口相关-----------------------------
    /**
     * 获取连接
     *
     * @return java.sql.Connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * 关闭连接
     */
    public void close() throws SQLException {
        connection.close();
    }

    /**
     * 开启事务支持
     */
    public void startTransaction() throws SQLException {
        // Statements run after this stay in one transaction until commit or rollback.
        connection.setAutoCommit(false);
    }

    /**
     * 关闭事务支持
     */
    public void stopTransaction() throws SQLException {
        // Under JDBC, turning auto-commit back on inside a transaction commits the pending work.
        connection.setAutoCommit(true);
    }

    /**
     * 提交事务
     */
    public void commit() throws SQLException {
        // Commit is skipped while auto-commit is on, because JDBC throws on commit in that mode
        // and each statement has already been committed.
        if (connection.getAutoCommit())
            return;
        connection.commit();
    }

    /**
     * 回滚事务
     */
    public void rollback() throws SQLException {
        // Same guard as commit: with auto-commit on there is no open transaction to roll back.
        if (connection.getAutoCommit())
            return;
        connection.rollback();
    }

    /**
     * 执行SQL查询
     *
     * @param sql SQL语句
     * @return ResultSet
     */
    public ResultSet query(String sql) throws SQLException {
        Statement statement = connection.createStatement();
        // The caller must close the returned ResultSet; closing it also closes the statement.
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }

    /**
     * 执行SQL更新操作
     *
     * @param sql SQL语句
     * @return int 影响的行数
     */
    public int update(String sql) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            return statement.executeUpdate(sql);
        } finally {
            statement.close();
        }
    }

    /**
     * 执行SQL查询语句
     *
     * @param sql SQL语句
     * @param rowMapper RSRowMapper接口的实现
     * @return List T对象列表
     */
    @Deprecated
    public <T> List<T> select(String sql, RSRowMapper<T> rowMapper) throws SQLException {
        ResultSet rs = query(sql);

        int index = 0;
        List<T> list = new ArrayList<T>();
        while (rs.next()) {
            T t = rowMapper.mapping(rs, index);
            // Rows the mapper turns into null are dropped, but index still counts every row, so it
            // is the row's position in the result set, not in the list.
            if (t != null)
                list.add(t);
            index++;
        }

        rs.close();

        return list;
    }

    /**
     * 执行SQL查询语句
     *
     * @param sql SQL语句
     * @param rowMapper RSRowMapper接口的实现
     * @return T T对象
     */
    @Deprecated
    public <T> T selectOne(String sql, RSRowMapper<T> rowMapper) throws SQLException {
        List<T> list = select(sql, rowMapper);

        // An empty result yields null; with several rows every row is still mapped and only the
        // first is returned.
        if (list.isEmpty())
            return null;
        else
            return list.get(0);
    }

    /**
     * 执行插入操作并返回自增ID
     *
     * @param sql SQL语句
     * @return 自增ID
     */
    @Deprecated
    public long insertAndReturnAutoIncrementId(String sql) throws SQLException {
        PreparedStatement preparedStatement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        try {
            preparedStatement.executeUpdate();

            ResultSet rs = preparedStatement.getGeneratedKeys();
            // The id stays 0 when the driver returns no generated key.
            long id = 0;
            if (rs.next()) {
                // Only the first column of the first generated-key row is read.
                id = rs.getLong(1);
            }
            rs.close();
            return id;
        } finally {
            preparedStatement.close();
        }
    }


    //-----------------------------------DWP相关-----------------------------
    /**
     * 从数据库中获取该表的所有数据
     *
     * @param cls   type of data bean
     * @return List[T] 所有数据的模型数组
     * @exception Exception 所有可能引发的异常
     */
    public <T> List<T> all(Class<T> cls) throws Exception {
        // Passing this lets the helper run on the same connection, so it shares the current
        // transaction state.
        return DWPHelper.all(this, cls);
    }

    /**
     * 通过主键查询数据
     *
     * @param cls 模型类的类型
     * @param pkValue 主键值
     * @return T 模型
     * @exception Exception 所有可能引发的异常
     */
    public <T> T findByPK(Class<T> cls, Object pkValue) throws Exception {
        return DWPHelper.findByPK(this, cls, pkValue);
    }

    /**
     * 获取满足条件的行数
     *
     * @param  cls       type of data bean
     * @param  andWhere  AND条件（如: AND foo=bar AND foo2!=bar2）
     * @return int 行数
     * @exception Exception 所有可能引发的异常
     */
    public <T> int total(Class<T> cls, String andWhere)
            throws Exception {
        return DWPHelper.total(this, cls, andWhere);
    }

    /**
     * 查询数据库
     *
     * @param  cls              type of data bean
     * @param  andWhere         AND条件（如: AND foo=bar AND foo2!=bar2）
     * @param  orderBy          ORDER BY语句
     * @param  page             当前页码
     * @param  pagesize         每页数量
     * @return List<T> 所有符合要求的模型的数组
     * @exception Exception 所有可能引发的异常
     */
    public <T> List<T> search(Class<T> cls, String andWhere, String orderBy, int page, int pagesize)
            throws Exception {
        return DWPHelper.search(this, cls, andWhere, orderBy, page, pagesize);
    }

    /**
     * 删除一条数据
     *
     * @param  obj 模型实例
     * @return boolean
     * @exception Exception 所有可能引发的异常
     */
    public <T> boolean delete(T obj) throws Exception {
        return DWPHelper.delete(this, obj);
    }

    /**
     * 保存一条数据
     *
     * @param  obj 模型实例
     * @return T 模型
     * @exception Exception 所有可能引发的异常
     */
    public <T> T save(T obj) throws Exception {
        return DWPHelper.save(this, obj);
    }

}
