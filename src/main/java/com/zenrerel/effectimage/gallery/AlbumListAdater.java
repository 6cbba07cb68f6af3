package com.zenrerel.effectimage.gallery;

/**
 * GallerySelectActivity 只声明了这个类型的字段，从未创建；相册列表由 AlbumGroupAdater 显示。
 */
public class AlbumListAdater {
}
