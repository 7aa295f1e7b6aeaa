// Stand-in of the Bridelin storage server: an entry (directory or file) as found in a context; its operations run in
// that context (or the one given) and are checked by the context's security manager.
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.impl.Db;
import com.bridelin.storageServer.impl.PrincipalStore;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class FileSystemEntry
{
  /** Sizes of the thumbnails shown for entries. */
  public enum ThumbnailSize
  {
    SMALL, MEDIUM, LARGE
  }

  private final ContextImpl _ctx;
  private final Store.Row _row;

  FileSystemEntry(ContextImpl ctx, Store.Row row)
  {
    _ctx = ctx;
    _row = row;
  }

  Store.Row getRow()
  {
    return _row;
  }

  /** The context the entry was found in. */
  public ContextImpl getStoreContext()
  {
    return _ctx;
  }

  /** The number of the entry in the store (0 for the root). */
  public long getFileID()
  {
    return _row.id;
  }

  /** The full path, e.g. "/courses/C1/a.txt". */
  public String getName()
  {
    return _row.name;
  }

  /** The permanent id: the entry's number and its document store, "123_1". */
  public String getEntryID()
  {
    return _row.id + "_" + _row.docstore;
  }

  public String getNameID()
  {
    return getEntryID();
  }

  public VirtualServer getVirtualServer()
  {
    return VirtualServer.find(_row.virtualServer);
  }

  /** The user of the context the entry was found in. */
  public UserBase getAccessingUser()
  {
    return _ctx.getContextUser();
  }

  public String getEntryOwnerPrincipalID()
  {
    return _row.owner;
  }

  public String getCreatedByPrincipalID()
  {
    return _row.createdBy;
  }

  public String getLastUpdatedByPrincipalID()
  {
    return _row.lastUpdatedBy;
  }

  public Timestamp getCreationTimestamp()
  {
    return _row.created;
  }

  public Timestamp getLastUpdateTimestamp()
  {
    return _row.updated;
  }

  /** The content (mime) type of a file; directories may carry a type too (a trash can has "trash"). */
  public String getFileContentType()
  {
    return _row.mimeType;
  }

  public void setFileContentType(String contentType) throws BridelinException
  {
    update("mime_type", contentType, Store.WRITE);
    _row.mimeType = contentType;
  }

  public String getCommentSharing()
  {
    return _row.commentSharing;
  }

  public void setCommentSharing(String commentSharing) throws BridelinException
  {
    update("comment_sharing", commentSharing, Store.WRITE);
    _row.commentSharing = commentSharing;
  }

  /** Makes another principal the owner (needs the permission to manage permissions). */
  public void setOwner(String principalID) throws BridelinException
  {
    update("owner_id", PrincipalStore.internalId(principalID), Store.ADMIN);
    _row.owner = principalID;
  }

  /** Changes one column of the entry's row and tells the listeners. */
  void update(String column, Object value, int permission) throws BridelinException
  {
    checkStored();
    Store.require(_ctx, this, permission);
    Savepoint savepoint = Store.savepoint(_ctx);
    Timestamp now = new Timestamp(System.currentTimeMillis());
    Db.update(_ctx.getConnection(), "UPDATE xyf_files SET " + column + " = ?, last_update_date = ? WHERE file_id = ?",
              value, now, _row.id);
    _row.updated = now;
    Store.fire(_ctx, new FileSystemEntryChangedEvent(_row.virtualServer, _row.name, getEntryID(), Store.userOf(_ctx)),
               savepoint);
  }

  void checkStored() throws InvalidRequestException
  {
    if (_row.type == Store.ROOT)
    {
      throw new InvalidRequestException("The root directory cannot be changed");
    }
  }

  /** The size in bytes: of the file's version in use, of everything below a directory. */
  public abstract long getEntrySize();

  /** The bytes all versions of the entry (and of everything below a directory) take. */
  public long getTotalSize() throws BridelinException
  {
    return Store.usage(_ctx, _row);
  }

  public boolean isUserPermissionable()
  {
    try
    {
      return _ctx.isEntryPermissionable(this);
    }
    catch (BridelinException e)
    {
      throw new IllegalStateException("Cannot check the permissions on " + getName(), e);
    }
  }

  // ---- deleting, moving, copying

  /** Deletes the entry; in a directory with a trash can, the entry is moved into the trash can. */
  public void delete() throws BridelinException
  {
    delete(false);
  }

  /** Deletes the entry; with permanent it is deleted for good even where there is a trash can. */
  public void delete(boolean permanent) throws BridelinException
  {
    checkStored();
    Store.require(_ctx, this, Store.DELETE);
    Store.requireUnlocked(_ctx, this);
    Savepoint savepoint = Store.savepoint(_ctx);
    String oldName = _row.name;
    String parentPath = FileSystemUtil.getParentFullName(oldName);
    FileSystemEntry parent = Store.load(_ctx, _row.virtualServer, parentPath, false);
    String trashcan = parent == null ? null : parent.getRow().trashcan;
    String toTrash = null;
    if (!permanent && trashcan != null && trashcan.length() > 0 && !oldName.equals(trashcan)
        && !oldName.startsWith(trashcan + "/") && !trashcan.startsWith(oldName + "/"))
    {
      FileSystemEntry trash = Store.load(_ctx, _row.virtualServer, trashcan, true);
      if (trash instanceof FileSystemDirectory)
      {
        toTrash = FileSystemUtil.child(trashcan, Store.freeName(_ctx, _row.virtualServer, trashcan,
                                                                 FileSystemUtil.getBaseName(oldName)));
        Store.relocate(_ctx, _row, (FileSystemDirectory) trash, toTrash);
      }
    }
    if (toTrash == null)
    {
      Store.deleteTree(_ctx, _row);
    }
    Store.fire(_ctx, new FileSystemEntryDeletedEvent(_row.virtualServer, oldName, getEntryID(), Store.userOf(_ctx),
                                                     toTrash), savepoint);
  }

  /** Moves (or renames) the entry into the directory parentPath under name. */
  public void move(String parentPath, String name, boolean overwrite) throws BridelinException
  {
    checkStored();
    Store.checkName(name);
    String newPath = FileSystemUtil.child(FileSystemUtil.normalize(parentPath), name);
    String oldName = _row.name;
    if (newPath.equals(oldName))
    {
      return;
    }
    if (newPath.startsWith(oldName + "/"))
    {
      throw new InvalidRequestException("Cannot move " + oldName + " into itself");
    }
    Store.require(_ctx, this, Store.DELETE);
    Store.requireUnlocked(_ctx, this);
    FileSystemDirectory parent = Store.parentDirectory(_ctx, _row.virtualServer, parentPath);
    if (parent.getRow().type == Store.ROOT)
    {
      throw new InvalidRequestException("Entries cannot be moved to the root directory");
    }
    Store.require(_ctx, parent, Store.WRITE);
    Savepoint savepoint = Store.savepoint(_ctx);
    FileSystemEntry existing = Store.load(_ctx, _row.virtualServer, newPath, true);
    if (existing != null)
    {
      if (!overwrite)
      {
        throw new DuplicateEntryException("An entry " + newPath + " exists already");
      }
      Store.require(_ctx, existing, Store.DELETE);
      Store.deleteTree(_ctx, existing.getRow());
    }
    Store.checkQuota(_ctx, _row.virtualServer, parent.getName(), Store.usage(_ctx, _row),
                     FileSystemUtil.getParentFullName(oldName));
    Store.relocate(_ctx, _row, parent, newPath);
    Store.fire(_ctx, new FileSystemEntryMovedEvent(_row.virtualServer, oldName, getEntryID(), Store.userOf(_ctx),
                                                   newPath), savepoint);
  }

  /**
   * Copies the entry into the directory parentPath of a virtual server under name, owned by ownerPrincipalID;
   * depth -1 copies everything below a directory, 0 only the directory itself. Returns the copy.
   */
  public FileSystemEntry copyToLocal(int depth, VirtualServer virtualServer, String parentPath, String name,
                                     String ownerPrincipalID, boolean overwrite)
    throws BridelinException
  {
    checkStored();
    Store.checkName(name);
    Store.require(_ctx, this, Store.READ);
    String vs = virtualServer == null ? _row.virtualServer : virtualServer.getName();
    FileSystemDirectory parent = Store.parentDirectory(_ctx, vs, parentPath);
    String newPath = FileSystemUtil.child(parent.getName(), name);
    if (vs.equals(_row.virtualServer) && (newPath.equals(_row.name) || newPath.startsWith(_row.name + "/")))
    {
      throw new InvalidRequestException("Cannot copy " + _row.name + " onto or into itself");
    }
    Store.require(_ctx, parent, Store.WRITE);
    Savepoint savepoint = Store.savepoint(_ctx);
    FileSystemEntry existing = Store.load(_ctx, vs, newPath, true);
    if (existing != null)
    {
      if (!overwrite)
      {
        throw new DuplicateEntryException("An entry " + newPath + " exists already");
      }
      Store.require(_ctx, existing, Store.DELETE);
      Store.deleteTree(_ctx, existing.getRow());
    }
    long size = _row.type != Store.FILE && depth == 0 ? 0 : Store.latestSize(_ctx, _row);
    Store.checkQuota(_ctx, vs, parent.getName(), size, null);
    FileSystemEntry copy = Store.copyEntry(_ctx, this, parent, name, ownerPrincipalID, depth);
    Store.fire(_ctx, new FileSystemEntryCopiedEvent(_row.virtualServer, _row.name, getEntryID(), Store.userOf(_ctx), vs,
                                                    newPath), savepoint);
    return copy;
  }

  // ---- locks

  public boolean hasExistingLocks() throws BridelinException
  {
    return _row.id != 0 && Db.number(_ctx.getConnection(), "SELECT COUNT(*) FROM xyf_locks WHERE file_id = ? "
                                     + "AND (expiration_date IS NULL OR expiration_date > CURRENT_TIMESTAMP)", 0,
                                     _row.id) > 0;
  }

  // ---- access-control entries

  /** The access-control entry of a principal on this entry (one without permissions when there is none yet). */
  public AccessControlEntry getAccessControlEntry(String principalID) throws BridelinException
  {
    checkStored();
    String[] flags = new String[8];
    try
    {
      PreparedStatement stmt = Db.prepare(_ctx.getConnection(), "SELECT read_flag, write_flag, delete_flag, "
                                          + "admin_flag, inherit_read_flag, inherit_write_flag, inherit_delete_flag, "
                                          + "inherit_admin_flag FROM xyf_access_control_entries WHERE file_id = ? "
                                          + "AND principal_id = ?", _row.id, principalID);
      try
      {
        ResultSet rs = stmt.executeQuery();
        if (rs.next())
        {
          for (int i = 0; i < flags.length; i++)
          {
            flags[i] = rs.getString(i + 1);
          }
        }
      }
      finally
      {
        stmt.close();
      }
    }
    catch (SQLException e)
    {
      throw Store.failure("Cannot read the access-control entries of " + _row.name, e);
    }
    return this instanceof FileSystemDirectory ? new DirectoryAccessControlEntry(this, principalID, flags)
                                               : new AccessControlEntry(this, principalID, flags);
  }

  /** The access-control entries the principals have on this entry. */
  public AccessControlEntry[] getPrincipalAccessControlEntries() throws BridelinException
  {
    if (_row.type == Store.ROOT)
    {
      return new AccessControlEntry[0];
    }
    List<AccessControlEntry> aces = new ArrayList<AccessControlEntry>();
    for (Object principalID : Db.column(_ctx.getConnection(), "SELECT principal_id FROM xyf_access_control_entries "
                                        + "WHERE file_id = ? ORDER BY principal_id", _row.id))
    {
      aces.add(getAccessControlEntry((String) principalID));
    }
    return aces.toArray(new AccessControlEntry[aces.size()]);
  }

  public void deleteAccessControlEntry(String principalID) throws BridelinException
  {
    removeAccessControlEntry(principalID, false);
  }

  /**
   * Changes the access-control entry of a principal: permissions (read, write, delete, manage) of the entry and,
   * for directories, inherited: the permissions that new entries below get. A null leaves a permission as it is.
   * With recursive the entries below a directory get the inherited permissions (or, where none is given, the
   * permissions) as well.
   */
  public void changeAccessControlEntry(String principalID, Boolean[] permissions, Boolean[] inherited,
                                       boolean recursive)
    throws BridelinException
  {
    checkStored();
    Store.require(_ctx, this, Store.ADMIN);
    Savepoint savepoint = Store.savepoint(_ctx);
    Boolean[] below = new Boolean[4];
    for (int i = 0; i < 4; i++)
    {
      below[i] = inherited != null && inherited[i] != null ? inherited[i] : permissions[i];
    }
    changeAce(_row, principalID, permissions, inherited, savepoint);
    if (recursive && this instanceof FileSystemDirectory)
    {
      for (FileSystemEntry entry : Store.children((FileSystemDirectory) this, true, false))
      {
        entry.changeAce(entry.getRow(), principalID, below, entry instanceof FileSystemDirectory ? below : null,
                        savepoint);
      }
    }
  }

  private void changeAce(Store.Row row, String principalID, Boolean[] permissions, Boolean[] inherited,
                         Savepoint savepoint)
    throws BridelinException
  {
    AccessControlEntry before = getAccessControlEntry(principalID);
    boolean[] old = before.getPermissions();
    String[] flags = before.getFlags();
    for (int i = 0; i < 4; i++)
    {
      if (permissions[i] != null)
      {
        flags[i] = permissions[i].booleanValue() ? "Y" : "N";
      }
      if (inherited != null && inherited[i] != null)
      {
        flags[i + 4] = inherited[i].booleanValue() ? "Y" : "N";
      }
    }
    Connection con = _ctx.getConnection();
    Db.update(con, "DELETE FROM xyf_access_control_entries WHERE file_id = ? AND principal_id = ?", row.id,
              principalID);
    Db.update(con, "INSERT INTO xyf_access_control_entries (file_id, principal_id, read_flag, write_flag, "
                   + "delete_flag, admin_flag, inherit_read_flag, inherit_write_flag, inherit_delete_flag, "
                   + "inherit_admin_flag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row.id, principalID, flags[0],
              flags[1], flags[2], flags[3], flags[4], flags[5], flags[6], flags[7]);
    boolean[] now = new boolean[4];
    for (int i = 0; i < 4; i++)
    {
      now[i] = "Y".equals(flags[i]);
    }
    Store.fire(_ctx, new FileSystemEntryACLChangedEvent(row.virtualServer, row.name, row.id + "_" + row.docstore,
                                                        Store.userOf(_ctx), principalID, old, now), savepoint);
  }

  /** Removes the access-control entry of a principal (with recursive also from the entries below a directory). */
  public void removeAccessControlEntry(String principalID, boolean recursive) throws BridelinException
  {
    checkStored();
    Store.require(_ctx, this, Store.ADMIN);
    Savepoint savepoint = Store.savepoint(_ctx);
    List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
    entries.add(this);
    if (recursive && this instanceof FileSystemDirectory)
    {
      entries.addAll(Store.children((FileSystemDirectory) this, true, false));
    }
    for (FileSystemEntry entry : entries)
    {
      boolean[] old = entry.getAccessControlEntry(principalID).getPermissions();
      if (Db.update(_ctx.getConnection(), "DELETE FROM xyf_access_control_entries WHERE file_id = ? "
                                          + "AND principal_id = ?", entry.getRow().id, principalID) > 0)
      {
        Store.fire(_ctx, new FileSystemEntryACLChangedEvent(entry.getRow().virtualServer, entry.getName(),
                                                            entry.getEntryID(), Store.userOf(_ctx), principalID, old,
                                                            new boolean[4]), savepoint);
      }
    }
  }

  // ---- properties

  public Property getProperty(PropertyDefinition definition, boolean recurse, Context ctx) throws BridelinException
  {
    if (definition == null)
    {
      return null;
    }
    ContextImpl context = Store.impl(ctx);
    for (FileSystemEntry entry = this; entry != null && entry.getRow().type != Store.ROOT;
         entry = recurse ? Store.load(context, _row.virtualServer, FileSystemUtil.getParentFullName(entry.getName()),
                                      false) : null)
    {
      List<String> values = Db.texts(context.getConnection(), "SELECT value_text FROM xyf_properties "
                                     + "WHERE file_id = ? AND propdef_id = ? ORDER BY value_index",
                                     entry.getRow().id, definition.getPropertyDefinitionID());
      if (!values.isEmpty())
      {
        return Property.create(entry, definition, values);
      }
    }
    return null;
  }

  /** The properties of the entry; with recurse also those of its directories that the entry does not have. */
  public Property[] getProperties(boolean recurse, Context ctx) throws BridelinException
  {
    ContextImpl context = Store.impl(ctx);
    List<Property> properties = new ArrayList<Property>();
    List<Long> seen = new ArrayList<Long>();
    for (FileSystemEntry entry = this; entry != null && entry.getRow().type != Store.ROOT;
         entry = recurse ? Store.load(context, _row.virtualServer, FileSystemUtil.getParentFullName(entry.getName()),
                                      false) : null)
    {
      for (Object id : Db.column(context.getConnection(), "SELECT DISTINCT propdef_id FROM xyf_properties "
                                 + "WHERE file_id = ? ORDER BY propdef_id", entry.getRow().id))
      {
        Long propdefId = Long.valueOf(((Number) id).longValue());
        if (!seen.contains(propdefId))
        {
          seen.add(propdefId);
          properties.add(entry.getProperty(PropertyDefinitionManager.findPropertyDefinition(propdefId.longValue(),
                                                                                             context), false, ctx));
        }
      }
    }
    return properties.toArray(new Property[properties.size()]);
  }

  public Property addStringProperty(PropertyDefinition definition, String value, boolean recurse, Context ctx)
    throws BridelinException
  {
    return setPropertyValues(definition, Collections.singletonList(value), recurse, ctx);
  }

  public Property addTimestampProperty(PropertyDefinition definition, Timestamp value, boolean recurse, Context ctx)
    throws BridelinException
  {
    return setPropertyValues(definition, Collections.singletonList(value == null ? null : value.toString()), recurse,
                             ctx);
  }

  public BooleanProperty addBooleanProperty(PropertyDefinition definition, Boolean value, boolean recurse, Context ctx)
    throws BridelinException
  {
    return (BooleanProperty) setPropertyValues(definition,
                                               Collections.singletonList(value == null ? null : value.toString()),
                                               recurse, ctx);
  }

  public ShortStringArrayProperty addShortStringArrayProperty(PropertyDefinition definition, String[] values,
                                                              boolean recurse, Context ctx)
    throws BridelinException
  {
    return (ShortStringArrayProperty) setPropertyValues(definition, Arrays.asList(values), recurse, ctx);
  }

  /**
   * Gives the entry (with recurse also everything below a directory) the values of a property, and tells the
   * listeners that the property was added or changed. Returns the property of this entry.
   */
  public Property setPropertyValues(PropertyDefinition definition, List<String> values, boolean recurse, Context ctx)
    throws BridelinException
  {
    checkStored();
    ContextImpl context = Store.impl(ctx);
    Store.require(context, this, Store.WRITE);
    Savepoint savepoint = Store.savepoint(context);
    List<FileSystemEntry> entries = new ArrayList<FileSystemEntry>();
    entries.add(this);
    if (recurse && this instanceof FileSystemDirectory)
    {
      entries.addAll(Store.children((FileSystemDirectory) this, true, false));
    }
    Connection con = context.getConnection();
    String shown = Property.join(values);
    for (FileSystemEntry entry : entries)
    {
      long id = entry.getRow().id;
      boolean existed = Db.number(con, "SELECT COUNT(*) FROM xyf_properties WHERE file_id = ? AND propdef_id = ?", 0,
                                  id, definition.getPropertyDefinitionID()) > 0;
      Db.update(con, "DELETE FROM xyf_properties WHERE file_id = ? AND propdef_id = ?", id,
                definition.getPropertyDefinitionID());
      for (int i = 0; i < values.size(); i++)
      {
        Db.update(con, "INSERT INTO xyf_properties (file_id, propdef_id, value_index, value_text) VALUES (?, ?, ?, ?)",
                  id, definition.getPropertyDefinitionID(), i, values.get(i));
      }
      String name = definition.getNamespace() + ":" + definition.getName();
      Store.Row row = entry.getRow();
      FileSystemEntryEvent event = existed
          ? new FileSystemEntryPropertyChangedEvent(row.virtualServer, row.name, entry.getEntryID(),
                                                    Store.userOf(context), name, shown)
          : new FileSystemEntryPropertyAddedEvent(row.virtualServer, row.name, entry.getEntryID(),
                                                  Store.userOf(context), name, shown);
      Store.fire(context, event, savepoint);
    }
    return Property.create(this, definition, new ArrayList<String>(values));
  }

  /** Removes a property from the entry (with recurse also from everything below a directory). */
  public void deleteProperty(Property property, boolean recurse, Context ctx) throws BridelinException
  {
    checkStored();
    ContextImpl context = Store.impl(ctx);
    Store.require(context, this, Store.WRITE);
    Savepoint savepoint = Store.savepoint(context);
    long propdefId = property.getDefinition().getPropertyDefinitionID();
    if (recurse && this instanceof FileSystemDirectory)
    {
      Db.update(context.getConnection(), "DELETE FROM xyf_properties WHERE propdef_id = ? AND file_id IN "
                                         + "(SELECT file_id FROM xyf_urls WHERE virtual_server = ? "
                                         + "AND file_name LIKE ? ESCAPE '\\')", propdefId, _row.virtualServer,
                Db.below(_row.name));
    }
    Db.update(context.getConnection(), "DELETE FROM xyf_properties WHERE file_id = ? AND propdef_id = ?", _row.id,
              propdefId);
    Store.fire(context, new FileSystemEntryChangedEvent(_row.virtualServer, _row.name, getEntryID(),
                                                        Store.userOf(context)), savepoint);
  }

  // ---- comments

  public Comment[] getComments() throws BridelinException
  {
    List<Comment> comments = new ArrayList<Comment>();
    for (String text : Db.texts(_ctx.getConnection(), "SELECT comment_text FROM xyf_comments WHERE file_id = ? "
                                                      + "ORDER BY comment_id", _row.id))
    {
      comments.add(new Comment(text));
    }
    return comments.toArray(new Comment[comments.size()]);
  }

  /** Adds a comment of the context user (who needs to be able to read the entry). */
  public Comment addComment(String text) throws BridelinException
  {
    checkStored();
    Store.require(_ctx, this, Store.READ);
    Savepoint savepoint = Store.savepoint(_ctx);
    long id;
    try
    {
      id = Db.nextId(_ctx.getConnection(), "xyf_comments_seq");
    }
    catch (SQLException e)
    {
      throw Store.failure("Cannot add a comment", e);
    }
    Timestamp now = new Timestamp(System.currentTimeMillis());
    Db.update(_ctx.getConnection(), "INSERT INTO xyf_comments (comment_id, file_id, principal_id, comment_text, "
                                    + "creation_date) VALUES (?, ?, ?, ?, ?)", id, _row.id, Store.userOf(_ctx), text,
              now);
    Comment comment = new Comment(text);
    Store.fire(_ctx, new CommentEvent(_row.virtualServer, _row.name, getEntryID(), Store.userOf(_ctx), comment,
                                      CommentEvent.ADDED), savepoint);
    return comment;
  }

  @Override
  public boolean equals(Object obj)
  {
    return obj instanceof FileSystemEntry && ((FileSystemEntry) obj)._row.id == _row.id
           && ((FileSystemEntry) obj)._row.virtualServer.equals(_row.virtualServer);
  }

  @Override
  public int hashCode()
  {
    return (int) _row.id;
  }

  @Override
  public String toString()
  {
    return _row.name;
  }
}
