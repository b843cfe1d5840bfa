/*
 * Wraps the root node of a template tree, passes option propagation on to it and flattens the tree
 * into a list.
 */
package at.draverel.esl.template;

import at.draverel.toolkit.options.OptionException;

import java.util.ArrayList;
import java.util.List;

public class TemplateTree
{
	private final TemplateTreeNode rootNode;

	public TemplateTree(final TemplateTreeNode rootNode)
	{
		this.rootNode = rootNode;
	}

	public TemplateTreeNode getRoot()
	{
		return this.rootNode;
	}

	public void propagateOptions() throws OptionException
	{
		this.rootNode.propagateOptions();
	}

	public List<TemplateTreeNode> toList()
	{
		return this.parseChildNodes(new ArrayList<>(), this.rootNode);
	}

	/**
	 * Walks the tree depth-first in pre-order, adding each node before its children and keeping
	 * the children's order. A root with children A (which holds A1) and B yields [root, A, A1, B].
	 * The recursion goes as deep as the tree.
	 */
	private List<TemplateTreeNode> parseChildNodes(final List<TemplateTreeNode> nodeList, final TemplateTreeNode node)
	{
		nodeList.add(node);
		for (final TemplateTreeNode childNode : node.getChilds())
		{
			this.parseChildNodes(nodeList, childNode);
		}
		return nodeList;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
		builder.append("\n");
		builder.append("\t" + this.rootNode.toString());
		return builder.toString();
	}
}
