package com.welmerex.gaea.client.image;

/**
 * Owner of the album's JpgFileFilter.
 */
public class AlbumManager
{
}
