/*
 * Adds nothing to BaseArticleInfo; all fields and parsing are inherited.
 */
package com.meldevo.wificlient.entity;

/**
 * 生活条目（showList）
 */
public class StaticlifeInfo extends BaseArticleInfo {

	public StaticlifeInfo() {

	}

}
