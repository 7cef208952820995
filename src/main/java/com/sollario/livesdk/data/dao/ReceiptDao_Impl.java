/*
 * Implements ReceiptDao on a RoomDatabase. The constructor builds one insertion adapter, and
 * `insertReceipt` reuses it for every write. Each write runs inside an explicit transaction on
 * Room's coroutine write path. `getAllReceipts` runs a read-only query with a cancellation signal
 * and turns each cursor row into a ReceiptEntity. The two boolean fields are stored as integers 1
 * and 0, and the read turns any non-zero value back into true.
 */
package com.sollario.livesdk.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.sollario.livesdk.data.entity.ReceiptEntity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReceiptDao_Impl implements ReceiptDao {
  // Database that both methods query and whose transactions wrap the insert.
  private final RoomDatabase __db;

  // Built once in the constructor and shared by every `insertReceipt` call, so the INSERT text is
  // prepared against `__db` rather than rebuilt per call.
  private final EntityInsertionAdapter<ReceiptEntity> __insertionAdapterOfReceiptEntity;

  public ReceiptDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReceiptEntity = new EntityInsertionAdapter<ReceiptEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // With OR REPLACE, a new row that clashes with an existing one on a key or unique
        // constraint deletes that row first, so inserting the same receipt twice leaves one row.
        // The eleven columns listed here fix the meaning of bind positions 1 to 11 below.
        return "INSERT OR REPLACE INTO `receipt` (`receiptId`,`orderId`,`packageName`,`productId`,`purchaseTime`,`purchaseState`,`purchaseToken`,`obfuscatedAccountId`,`quantity`,`autoRenewing`,`acknowledged`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ReceiptEntity entity) {
        // Each bind index matches the position of its column in the INSERT list; reordering either
        // side alone would write values into the wrong columns.
        statement.bindString(1, entity.getReceiptId());
        statement.bindString(2, entity.getOrderId());
        statement.bindString(3, entity.getPackageName());
        statement.bindString(4, entity.getProductId());
        statement.bindLong(5, entity.getPurchaseTime());
        statement.bindLong(6, entity.getPurchaseState());
        statement.bindString(7, entity.getPurchaseToken());
        statement.bindString(8, entity.getObfuscatedAccountId());
        statement.bindLong(9, entity.getQuantity());
        // SQLite has no boolean type, so true is written as 1 and false as 0; `getAllReceipts`
        // reverses this with a non-zero test.
        final int _tmp = entity.getAutoRenewing() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1 = entity.getAcknowledged() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }
    };
  }

  @Override
  public Object insertReceipt(final ReceiptEntity receipt, final Continuation<? super Unit> $completion) {
    // The `true` flag marks this as a write, so Room runs the callable on its transaction path and
    // the caller suspends until it returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If `insert` throws, `setTransactionSuccessful` is skipped, and `endTransaction` in the
        // finally block rolls the insert back instead of committing it.
        __db.beginTransaction();
        try {
          __insertionAdapterOfReceiptEntity.insert(receipt);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getAllReceipts(final Continuation<? super List<ReceiptEntity>> $completion) {
    final String _sql = "SELECT * FROM receipt";
    // The second argument is the count of bind arguments, zero here. The pooled statement must be
    // released, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the running query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The `false` flag marks a read, so this runs without wrapping a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ReceiptEntity>>() {
      @Override
      @NonNull
      public List<ReceiptEntity> call() throws Exception {
        // The cursor is opened inside the callable, so it is read on Room's executor thread rather
        // than the caller's.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. A missing column throws
          // here instead of mapping values from the wrong positions.
          final int _cursorIndexOfReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "receiptId");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
          final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
          final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseState");
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
          final int _cursorIndexOfObfuscatedAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscatedAccountId");
          final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
          final int _cursorIndexOfAutoRenewing = CursorUtil.getColumnIndexOrThrow(_cursor, "autoRenewing");
          final int _cursorIndexOfAcknowledged = CursorUtil.getColumnIndexOrThrow(_cursor, "acknowledged");
          // Sized from the row count. An empty table yields an empty list, never null.
          final List<ReceiptEntity> _result = new ArrayList<ReceiptEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ReceiptEntity _item;
            final String _tmpReceiptId;
            _tmpReceiptId = _cursor.getString(_cursorIndexOfReceiptId);
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            final String _tmpPackageName;
            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            final String _tmpProductId;
            _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
            final long _tmpPurchaseTime;
            _tmpPurchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
            final int _tmpPurchaseState;
            _tmpPurchaseState = _cursor.getInt(_cursorIndexOfPurchaseState);
            final String _tmpPurchaseToken;
            _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            final String _tmpObfuscatedAccountId;
            _tmpObfuscatedAccountId = _cursor.getString(_cursorIndexOfObfuscatedAccountId);
            final int _tmpQuantity;
            _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
            final boolean _tmpAutoRenewing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoRenewing);
            // Any non-zero stored value reads as true, for example 1 gives true and 0 gives false.
            _tmpAutoRenewing = _tmp != 0;
            final boolean _tmpAcknowledged;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAcknowledged);
            _tmpAcknowledged = _tmp_1 != 0;
            // The arguments follow ReceiptEntity's constructor order, which differs in kind per
            // field (String, long, int, boolean), so a swap of same-typed neighbours would not
            // fail to compile.
            _item = new ReceiptEntity(_tmpReceiptId,_tmpOrderId,_tmpPackageName,_tmpProductId,_tmpPurchaseTime,_tmpPurchaseState,_tmpPurchaseToken,_tmpObfuscatedAccountId,_tmpQuantity,_tmpAutoRenewing,_tmpAcknowledged);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement returned to its pool even when a lookup or the
          // mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // This DAO binds only strings, numbers and booleans, so it needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
