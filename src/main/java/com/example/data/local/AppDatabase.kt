package com.example.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.example.data.local.dao.CustomerDao
import com.example.data.local.dao.InvoiceDao
import com.example.data.local.dao.ItemDao
import com.example.data.local.dao.PosSettingsDao
import com.example.data.local.entity.CustomerEntity
import com.example.data.local.entity.ItemEntity
import com.example.data.local.entity.OfflineInvoiceEntity
import com.example.data.local.entity.PosSettingsEntity

@Database(
    entities = [ItemEntity::class, CustomerEntity::class, PosSettingsEntity::class, OfflineInvoiceEntity::class],
    version = 10,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
    abstract fun customerDao(): CustomerDao
    abstract fun posSettingsDao(): PosSettingsDao
    abstract fun invoiceDao(): InvoiceDao
}
