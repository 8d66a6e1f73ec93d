package com.galdarix.shuizhidao.vo;

/**
 * A page of my replies.
 */
public class ReleaseCommentInfoVO extends PageVo<CommentInfoVO> {
}
