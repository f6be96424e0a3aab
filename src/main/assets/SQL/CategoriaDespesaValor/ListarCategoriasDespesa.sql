SELECT cv.id AS id, cv.valor AS valor, ifnull(cv.obs, '') AS obs, cv.data AS data,
       cat.id AS cat_id, cat.nome AS cat_nome, ifnull(cat.cor, 0) AS cat_cor, ifnull(cat.icon_id, -1) AS cat_icon_id,
       sub.id AS subcat_id, sub.nome AS subcat_nome, ifnull(sub.cor, 0) AS subcat_cor, ifnull(sub.icon_id, -1) AS subcat_icon_id
  FROM categoria_valor_desp cv
  LEFT JOIN cat_despesas cat ON cat.id = cv.id_categoria
  LEFT JOIN subcat_despesas sub ON sub.id = cv.id_subcategoria
 WHERE cv.id_despesa = :id_despesa AND ifnull(cv.excluido, 'N') = 'N'
   AND (cv.data IS NULL OR date(:datainicio) IS NULL OR date(cv.data, 'start of month') <= date(:datainicio, 'start of month', '+1 month', '-1 day'))
 ORDER BY cv.id
