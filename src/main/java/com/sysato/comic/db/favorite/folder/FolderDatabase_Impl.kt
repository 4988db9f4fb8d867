package com.sysato.comic.db.favorite.folder

import V.r_2
import V.t_2
import androidx.room.InvalidationTracker

class FolderDatabase_Impl : FolderDatabase() {

      /**
       * Each DAO is built on first request and the same instance is returned afterwards.
       */
      private val contentDaoHolder: Lazy<FavoriteFolderDao> = lazy {
        FolderDao2(this)
    }
    private val folderDaoHolder: Lazy<FolderDao> = lazy {
        FolderContentDaoImpl(this)
    }

    override fun folderDao(): FolderDao {
        return folderDaoHolder.value
    }

    override fun folderContentDao(): FavoriteFolderDao {
        return contentDaoHolder.value
    }

    // Tracks changes to both tables
    protected override
    fun g(): InvalidationTracker {
        // Both table names are passed so a write to either one notifies observers; the two empty
        // maps add no extra table mappings.
        return InvalidationTracker(this,
            HashMap<String, String>(0),
            HashMap<String, Set<String>>(0),
                "folder_table",
            "folder_content_table",
            )
    }

    protected override fun h(config: V.g_2): Z.h_2 {
        val _openHelper: t_2 = t_2(config,
            object : t_2.b_2(1) {
            // Creates both tables and stores the identity hash
            override fun a(db: Z.g_2):
                    Unit {
                db.E("CREATE TABLE IF NOT EXISTS `folder_table` (`key` TEXT NOT NULL, `name` TEXT NOT NULL, `type` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_show_new` INTEGER NOT NULL, `operate_time` INTEGER NOT NULL, PRIMARY KEY(`key`))")
                db.E("CREATE TABLE IF NOT EXISTS `folder_content_table` (`id` INTEGER NOT NULL, `folder_key` TEXT NOT NULL, `operate_time` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.E("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE keeps a single row, so running this again overwrites the
                // stored hash instead of adding a second row.
                db.E("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc3f4a85f71cdac80bbd3e4d76c6eb20')")
            }

            // Drops both tables and tells the callbacks
            override fun b(db: Z.g_2) {
                db.E("DROP TABLE IF EXISTS `folder_table`")
                db.E("DROP TABLE IF EXISTS `folder_content_table`")
                // The callback list may be null, so each pass over it is guarded with a null-safe
                // call.
                val _callbacks: List<r_2.b_2>? = this@FolderDatabase_Impl.h as List<r_2.b_2>?
                _callbacks?.forEach {callback ->
                    callback.b(db)
                }
            }

            override fun c(db: Z.g_2) {
                val _callbacks: List<r_2.b_2>? = this@FolderDatabase_Impl.h as List<r_2.b_2>?
                _callbacks?.forEach {callback -> callback.a(db)
                }
            }

            // Keeps the opened database and starts change tracking before telling the callbacks
            override fun d(db: Z.g_2){
                this@FolderDatabase_Impl.a=db
                x(db)
                val _callbacks: List<r_2.b_2>? = this@FolderDatabase_Impl.h as List<r_2.b_2>?
                _callbacks?.forEach {callback -> callback.c(db)
                }
            }

            override fun e(db: Z.g_2){
            }

            override fun f(db: Z.g_2){
                X.b_2.b(db)
            }

            // Compares the stored schema with the expected one
            override fun g(db: Z.g_2):
                    t_2.c_2 {
                val _columnsFolderTable: HashMap<String, X.f_2.a_2> = HashMap()
                // The fourth argument is the column's primary-key position: 1 for `key`, 0 for the
                // others. It must agree with the CREATE statement above, or validation fails.
                _columnsFolderTable.put("key", X.f_2.a_2("key", "TEXT", true, 1, null,
                    1))
                _columnsFolderTable.put("name", X.f_2.a_2("name", "TEXT", true, 0,
                    null, 1))
                _columnsFolderTable.put("type", X.f_2.a_2("type", "INTEGER", true,
                    0, null, 1))
                _columnsFolderTable.put("updated_at", X.f_2.a_2("updated_at",
                    "INTEGER", true, 0, null, 1))
                _columnsFolderTable.put("recent_date", X.f_2.a_2("recent_date",
                    "INTEGER", true, 0, null, 1))
                _columnsFolderTable.put("is_new", X.f_2.a_2("is_new", "INTEGER", true, 0,
                    null, 1))
                _columnsFolderTable.put("is_show_new", X.f_2.a_2("is_show_new",
                    "INTEGER", true, 0, null, 1))
                _columnsFolderTable.put("operate_time", X.f_2.a_2("operate_time",
                    "INTEGER", true, 0, null, 1))
                val _foreignKeysFolderTable: HashSet<Any> = HashSet()
                val _indicesFolderTable: HashSet<Any> = HashSet()
                val _infoFolderTable: X.f_2 = X.f_2("folder_table",
                    _columnsFolderTable, _foreignKeysFolderTable, _indicesFolderTable)
                val _existingFolderTable: X.f_2 = X.f_2.e.a(db, "folder_table")
                // The first mismatching table stops the check; the message shows the expected and
                // found layouts, and folder_content_table is not examined.
                if (!_infoFolderTable.equals(_existingFolderTable)) {
                    return t_2.c_2(false, """
                    |folder_table(com.sysato.comic.db.favorite.folder.Folder).
                    | Expected:
                    |""".trimMargin() + _infoFolderTable + """
                    | Found:
                    |""".trimMargin() + _existingFolderTable)
                }
                val _columnsFolderContentTable: HashMap<String, X.f_2.a_2> = HashMap()
                // `id` is the only primary-key column here, matching PRIMARY KEY(`id`) in the
                // CREATE statement.
                _columnsFolderContentTable.put("id", X.f_2.a_2("id", "INTEGER", true, 1,
                    null, 1))
                _columnsFolderContentTable.put("folder_key", X.f_2.a_2("folder_key", "TEXT",
                    true, 0, null, 1))
                _columnsFolderContentTable.put("operate_time", X.f_2.a_2("operate_time",
                    "INTEGER", true, 0, null, 1))
                val _foreignKeysFolderContentTable: HashSet<Any> = HashSet()
                val _indicesFolderContentTable: HashSet<Any> = HashSet()
                val _infoFolderContentTable: X.f_2 = X.f_2("folder_content_table",
                    _columnsFolderContentTable, _foreignKeysFolderContentTable,
                    _indicesFolderContentTable)
                val _existingFolderContentTable: X.f_2 = X.f_2.e.a(db,
                    "folder_content_table")
                if (!_infoFolderContentTable.equals(_existingFolderContentTable)) {
                    return t_2.c_2(false, """
                    |folder_content_table(com.sysato.comic.db.favorite.folder.FolderContent).
                    | Expected:
                    |""".trimMargin() + _infoFolderContentTable + """
                    | Found:
                    |""".trimMargin() + _existingFolderContentTable)
                }
                // Validation passes only when both tables match exactly, with no foreign keys or
                // indices on either.
                return t_2.c_2(true, null)
            }
        }, "dc3f4a85f71cdac80bbd3e4d76c6eb20", "8facbf3ae43dbf5dc30accd2cb5296f6")
        // The helper is configured with the context, the database name from the config, and the
        // open callback built above.
        val _sqliteConfig: Z.h_2.b_2 =
                Z.h_2.b_2.f.a(config.a).d(config.b).c(_openHelper).b()
        val helper: Z.h_2 = config.c.a(_sqliteConfig)
        return helper
    }

    override fun j(autoMigrationSpecs: Map<*, *>):
            List<*> {
        // No automatic migrations are declared, so an empty list is returned.
        val _autoMigrations: MutableList<Any> = mutableListOf()
        return _autoMigrations
    }

    override fun p(): Set<*>  {
        val _autoMigrationSpecsSet: MutableSet<Class<out Any?>> = HashSet()
        return _autoMigrationSpecsSet
    }

    protected override fun q(): Map<*, *> {
        val _typeConvertersMap: MutableMap<Class<out Any?>, List<Class<out Any?>>> =
                HashMap()
        // Each DAO interface is paired with the converters of the class that implements it in this
        // database, matching the lazy holders above.
        _typeConvertersMap.put(FavoriteFolderDao::class.java, FolderDao2.getRequiredConverters())
        _typeConvertersMap.put(FolderDao::class.java, FolderContentDaoImpl.getRequiredConverters())
        return _typeConvertersMap
    }
}
