package com.meldevo.wificlient.entity;

/**
 * 文章条目（caiwenList）
 */
public class ArticleInfo extends BaseArticleInfo {

	public ArticleInfo() {

	}

}
