package com.bmob.a;

import java.io.File;

/**
 * Manages files under the cache directory passed in. Its subdirectories are created on first use.
 */
public final class thing
{
  private File cacheDir;

  public thing(File cacheDir)
  {
    this.cacheDir = cacheDir;
  }

  // Deletes a file or an empty directory; for a non-empty directory only its contents are removed.
  private void deleteRecursive(File paramFile)
  {
    if (!paramFile.isFile() && paramFile.list().length != 0)
    {
      File[] arrayOfFile = paramFile.listFiles();
      if (arrayOfFile.length > 0)
        for (File file : arrayOfFile)
        {
          deleteRecursive(file);
          // File.delete fails on a non-empty directory, so the recursive call empties it first.
          file.delete();
        }
    }
    else
    {
      paramFile.delete();
    }
  }

  // Absolute path of the cache directory.
  public final String bp()
  {
    return this.cacheDir.getAbsolutePath();
  }

  // Absolute path of the "Download" subdirectory, created if missing.
  public final String bq()
  {
    File localFile = new File(this.cacheDir, "Download");
    // mkdir creates only one level, so cacheDir itself must already exist.
    if (!localFile.exists())
      localFile.mkdir();
    return localFile.getAbsolutePath();
  }

  // Size of the cache directory, or 0 on failure.
  public final long br()
  {
    long l = 0L;
    try
    {
      l = cn.bmob.v3.a.a.thing.Code(this.cacheDir);
    }
    catch (Exception localException)
    {
    }
    return l;
  }

  /**
   * Empties cacheDir but keeps the directory itself. Does nothing when listFiles returns null or
   * an empty array.
   */
  public final void clearCache()
  {
    File[] arrayOfFile = this.cacheDir.listFiles();
    if ((arrayOfFile != null) && (arrayOfFile.length > 0))
    {
      int i = arrayOfFile.length;
      for (int j = 0; j < i; j++)
        deleteRecursive(arrayOfFile[j]);
    }
  }

  public final String getCacheThumbnailDir()
  {
    File localFile = new File(this.cacheDir, "Thumbnail");
    if (!localFile.exists())
      localFile.mkdir();
    return localFile.getAbsolutePath();
  }

  /**
   * Returns a path only; the file is not created or checked. The Thumbnail directory is created
   * first if missing.
   */
  public final File getThumbnail(String paramString)
  {
    File localFile = new File(getCacheThumbnailDir());
    return new File(localFile, paramString);
  }
}
